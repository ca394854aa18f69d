/*
 * Sets a TextView's text, logging an error when it is too long.
 */
package com.fenvevo.designlib.soloui.extensions

import android.widget.TextView
import com.fenvevo.android.logging.Log

private const val MAX_BUTTON_CHARS = 20

fun TextView.text(str: String?) {
    // Null counts as length 0, so only 21 or more characters log.
    if ((str?.length ?: 0) > MAX_BUTTON_CHARS) {
        Log.e("Button cannot exceed $MAX_BUTTON_CHARS characters")
    }
    // Assigned even over the limit; the log does not block it.
    text = str
}
