/*
 * Lays out its inflated field views vertically and exposes the input text and the label as
 * properties that read and write those views directly. The prefix, suffix and description start
 * hidden, and nothing in this class shows them again.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.fenvevo.designlib.circuitui.databinding.SumupTextFieldBinding

/**
 * A labelled text input with optional prefix, suffix and description.
 */
class SumUpTextField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val binding: SumupTextFieldBinding

    init {
        orientation = VERTICAL
        // Passing this as the parent attaches the inflated views to this layout.
        binding = SumupTextFieldBinding.inflate(LayoutInflater.from(context), this)
        binding.prefix.isVisible = false
        binding.suffix.isVisible = false
        binding.description.isVisible = false
    }

    var text: CharSequence
        get() = binding.inputField.text
        set(value) {
            binding.inputField.setText(value)
        }

    var label: CharSequence?
        get() = binding.label.text
        set(value) {
            binding.label.text = value
        }
}
