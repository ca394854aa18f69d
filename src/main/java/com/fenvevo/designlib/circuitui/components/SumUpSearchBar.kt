/*
 * Wraps an inflated search layout that holds an edit field, a back icon and a clear icon, and
 * reads the hint from the SumUpSearchBar styleable attributes at construction. Init inflates first
 * so the lazily found views exist, then wires a default clear action and a watcher that shows the
 * clear icon only while the text is non-empty. The public setters attach the caller's listeners to
 * those views. Setting the clear listener replaces the default one, yet it still empties the text
 * before calling the given lambda.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import com.fenvevo.designlib.circuitui.R

/**
 * SumUpSearchBar is a search field with back and clear buttons.
 * */
@Suppress("StringLiteralDuplication")
class SumUpSearchBar @JvmOverloads constructor(
    context: Context,
    @Nullable attributes: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : FrameLayout(context, attributes, defStyleAttr) {
    private val searchView: AppCompatEditText by lazy { findViewById(R.id.edit_search) }
    private val backView: AppCompatImageView by lazy { findViewById(R.id.iv_back) }
    private val clearView: AppCompatImageView by lazy { findViewById(R.id.iv_clear) }

    init {
        inflate(context, R.layout.sumup_search_bar, this)
        val attrs: TypedArray = context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpSearchBar,
            defStyleAttr,
            0
        )
        // recycle runs in finally so the TypedArray is released even if setup throws.
        try {
            setupSearchView(attrs)
        } finally {
            attrs.recycle()
        }
    }

    private fun setupSearchView(attrs: TypedArray) {
        with(searchView) {
            hint = attrs.getString(R.styleable.SumUpSearchBar_sumupHint)

            // Installs the default clear behaviour so the icon empties the field even if no caller
            // ever sets a listener.
            setOnClearClickedListener()

            addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Example: typing "a" makes the clear icon VISIBLE, and deleting back to
                        // empty sets it GONE; before the first edit, visibility is whatever the
                        // layout declares.
                        if (s != null) {
                            clearView.visibility = if (s.isNotEmpty()) VISIBLE else GONE
                        }
                    }
                },
            )
        }
    }

    /**
     * Adds to the internal watcher rather than replacing it, so clear icon visibility keeps
     * updating.
     */
    fun addTextChangedListener(textWatcher: TextWatcher) {
        searchView.addTextChangedListener(textWatcher)
    }

    fun setOnBackClickedListener(listener: () -> Unit) {
        // Each call replaces the previous back listener.
        backView.setOnClickListener { listener() }
    }

    /** default action included */
    fun setOnClearClickedListener(listener: () -> Unit = {}) {
        clearView.setOnClickListener {
            searchView.text?.clear()
            listener()
        }
    }

    fun setOnSearchClickedListener(listener: () -> Unit = {}) {
        searchView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                listener()
                return@setOnEditorActionListener true
            }
            false
        }
    }
}
