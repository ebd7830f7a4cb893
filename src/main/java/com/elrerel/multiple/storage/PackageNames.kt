/*
 * Holds this app's package name, read once from the application on first access.
 */
package com.elrerel.multiple.storage

object PackageNames {
    object PackageName{
        val packageName = com.elrerel.multiple.App.getApplication().packageName
    }
}
