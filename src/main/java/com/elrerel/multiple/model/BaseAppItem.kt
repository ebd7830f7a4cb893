/*
 * Shared row state: position, indent, title and an optional icon drawable.
 */
package com.elrerel.multiple.model

import android.graphics.drawable.Drawable

abstract class BaseAppItem : Item {
    override var position: Int = 0
    open var indent = 0
    open var title: String? = ""
    var icon: Drawable? = null

}
