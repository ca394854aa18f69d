/*
 * Hides the soft keyboard from this text field's window, doing nothing if no input method service
 * is found.
 */
package com.fenvevo.base.common.extensions

import android.view.inputmethod.InputMethodManager
import androidx.core.content.getSystemService
import com.fenvevo.designlib.circuitui.components.SumUpTextField

fun SumUpTextField.hideKeyboard() {
    context.getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(
        windowToken,
        0
    )
}
