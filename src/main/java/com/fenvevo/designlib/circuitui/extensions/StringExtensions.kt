/*
 * Capitalizes the first letter of text; all-caps input is lowercased first, so "HELLO" gives
 * "Hello", and null gives "".
 */
package com.fenvevo.designlib.circuitui.extensions

import java.util.Locale

fun CharSequence?.capitalizeFirstLetter(): String {
    val asString = this?.toString() ?: ""
    val uppercase = asString.uppercase(Locale.getDefault())
    val lowercase = if (uppercase == asString) asString.lowercase(Locale.getDefault()) else asString
    return lowercase.replaceFirstChar { it.uppercase() }
}
