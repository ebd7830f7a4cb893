package com.elrerel.multiple.model

/**
 * Value holder for one white-list row: optional icon string, name and package name.
 */
data class WhiteListItem(var icon: String?, var name: String, var packageName: String)
