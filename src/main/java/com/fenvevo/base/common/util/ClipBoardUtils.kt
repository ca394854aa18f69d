package com.fenvevo.base.common.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Copies passed text to the clipboard.
 *
 * @param text that will be copied to the clipboard
 * @param label for the copied text which identifies the data type
 */
fun Context.copyToClipboard(text: CharSequence, label: String) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText(label, text))
}
