/*
 * Reads one theme attribute at a time. Each helper wraps the attribute id in a one-element array,
 * reads index 0 with a fallback, and recycles the TypedArray before returning. This leaves the
 * array unused once it is back in the pool.
 */
package app.ui.theming

import android.content.res.Resources
import androidx.annotation.AttrRes

internal fun Resources.Theme.getResourceIdAttr(@AttrRes attrRes: Int): Int? {
    val styledAttributes = obtainStyledAttributes(intArrayOf(attrRes))
    // -1 is the fallback when the attribute is absent or not a resource reference, and the check
    // below turns it into null.
    val attribute = styledAttributes.getResourceId(0, -1)
    styledAttributes.recycle()
    if (attribute == -1) return null
    return attribute
}

internal fun Resources.Theme.getBooleanAttr(@AttrRes attrRes: Int, default: Boolean): Boolean {
    val styledAttributes = obtainStyledAttributes(intArrayOf(attrRes))
    val attribute = styledAttributes.getBoolean(0, default)
    styledAttributes.recycle()
    return attribute
}

internal fun Resources.Theme.getColorAttr(@AttrRes attrRes: Int, default: Int): Int {
    val styledAttributes = obtainStyledAttributes(intArrayOf(attrRes))
    val attribute = styledAttributes.getColor(0, default)
    styledAttributes.recycle()
    return attribute
}

internal fun Resources.Theme.getDimensionAttr(@AttrRes attrRes: Int, default: Float): Float {
    val styledAttributes = obtainStyledAttributes(intArrayOf(attrRes))
    // getDimension returns pixels already scaled by the display metrics, not the raw dp or sp
    // value.
    val attribute = styledAttributes.getDimension(0, default)
    styledAttributes.recycle()
    return attribute
}
