/*
 * Helpers that read a theme attribute's resolved data and a dimension resource as whole pixels.
 */
package com.fenvevo.designlib.circuitui.extensions

import android.content.Context
import android.util.TypedValue
import androidx.annotation.DimenRes

fun Context.getAttrColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.data
}

fun Context.getDimensionAsInt(@DimenRes dimenRes: Int): Int {
    // toInt truncates rather than rounds, so 10.7 becomes 10.
    return resources.getDimension(dimenRes).toInt()
}
