package com.fenvevo.base.common.extensions

import android.text.Editable
import android.text.InputFilter
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.getSystemService

val Editable?.text: String
    get() {
        // A null Editable reads as an empty string.
        return this?.toString() ?: ""
    }

fun EditText.maxLength(maxLength: Int) {
    if (maxLength < 1) {
        throw IllegalArgumentException("The maxLength parameter cannot be less than 1")
    }

    // Replaces every filter already set on the field, not just an earlier length filter.
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
}

fun EditText.setTextAndSelectEnd(text: CharSequence) {
    setText(text)
    // Puts the cursor after the last character of the new text.
    setSelection(this.text.length)
}

/**
 * A method to show an Android View's keyboard. The view passed as receiver must be the one that
 * whatever values should be written to.
 */
fun EditText.showKeyboard() {
    // Posted so focus and the keyboard request run once the view is attached.
    post {
        requestFocus()
        context.getSystemService<InputMethodManager>()?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
