/*
 * Builds a dropdown select field from a label, a spinner and a description or alert line, taking
 * its starting values from XML attributes in the init block. Two spinners are inflated, a regular
 * one and one used when overlapAnchor is true. Only one is visible at a time, but
 * applyToInputField applies every adapter, listener, state and selection change to both so they
 * stay in step. Both spinners share one SumUpSelectAdapter, whose row 0 is the placeholder when
 * one is given. selectedPosition, setSelectedPosition and the listener shift indices by one in
 * that case, so callers never see the placeholder row.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.view.doOnLayout
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupSelectBinding
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpSelectFieldState
import com.fenvevo.designlib.circuitui.models.SumUpSelectStyle
import com.fenvevo.designlib.circuitui.models.getSumUpSelectStateFromIndex
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpSelect @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The two-argument binding inflate attaches the inflated views directly to this LinearLayout.
     */
    internal val binding: SumupSelectBinding =
        SumupSelectBinding.inflate(LayoutInflater.from(context), this)

    /**
     * One adapter instance is set on both spinners, so its items and selectedItem are shared
     * between them.
     */
    internal val adapter = SumUpSelectAdapter(context)

    /**
     * Receives caller-facing positions, with the placeholder excluded. It gets -1 both when the
     * placeholder is selected and when nothing is selected.
     */
    private var adapterListener: ((Int) -> Unit)? = null
    /**
     * Non-null only while the current items start with a placeholder row, and that is what
     * triggers the one-row index offset.
     */
    private var placeholderValue: String? = null

    /**
     * Resolved by id once, on first access, and then cached. It refers to a single spinner view
     * whatever the value of overlapAnchor.
     */
    val inputField: AppCompatSpinner by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<AppCompatSpinner>(R.id.select_input_field)
    }
    private val hasEmptyItem: Boolean
        get() = placeholderValue != null

    var style = SumUpSelectStyle.NORMAL
        set(value) {
            field = value
            // Reapplies the last state so the backgrounds are rebuilt for the new style; for
            // example, switching to NO_BORDER swaps in the borderless enabled background.
            setSelectFieldState(textFieldState)
        }
    var label: String? = null
        set(value) {
            // Null and blank text both hide the label rather than leaving an empty gap.
            val labelText = value ?: ""
            binding.label.apply {
                if (labelText.isNotBlank()) {
                    visible()
                    text = labelText
                } else {
                    gone()
                }
            }
            field = value
        }
    var description: String? = null
        set(value) {
            field = value
            binding.selectDescription.text = value ?: ""
            // Visibility also depends on the alert and the state, so it is recomputed instead of
            // being set directly.
            refreshBottomLabelVisibility()
        }
    var alert: String? = null
        set(value) {
            field = value
            binding.selectAlert.text = value ?: ""
            refreshBottomLabelVisibility()
        }
    /**
     * Stored so that style changes and bottom-text refreshes can reuse the last state; only
     * setSelectFieldState writes it.
     */
    private var textFieldState = SumUpSelectFieldState.DEFAULT

    var overlapAnchor = false
        set(value) {
            field = value
            setActiveInputField()
        }
    init {
        orientation = VERTICAL
        // Values come from the XML tag and from defStyleAttr. The array must be recycled, which is
        // why recycle sits in the finally block.
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.SumUpSelect, defStyleAttr, 0)
        try {
            label = typedArray.getString(R.styleable.SumUpSelect_sumupSelectLabel)
            description = typedArray.getString(R.styleable.SumUpSelect_sumupSelectDescription)
            alert = typedArray.getString(R.styleable.SumUpSelect_sumupSelectAlert)
            // The integer attribute is used as an ordinal into SumUpSelectStyle and defaults to
            // the first constant.
            style =
                SumUpSelectStyle.values()[typedArray.getInteger(
                    R.styleable.SumUpSelect_sumupSelectStyle,
                    NORMAL_STYLE
                )]
            overlapAnchor =
                typedArray.getBoolean(R.styleable.SumUpSelect_sumupSelectOverlapAnchor, false)
            setSelectFieldState(
                getSumUpSelectStateFromIndex(
                    typedArray.getInt(
                        R.styleable.SumUpSelect_sumupSelectFieldState,
                        NORMAL_STYLE
                    )
                )
            )
        } finally {
            typedArray.recycle()
        }

        applyToInputField {
            it.adapter = adapter
            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    v: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position is in adapter coordinates, with the placeholder included, and
                    // storing it lets the dropdown highlight that row. selectedPosition then
                    // converts it: with a placeholder, adapter row 3 is reported as 2 and row 0 as
                    // -1.
                    adapter.selectedItem = position
                    adapterListener?.invoke(selectedPosition)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = adapterListener?.invoke(-1) ?: Unit
            }
            // Marks the spinner as selected on press so its selected drawable state can show.
            // Returning false leaves the touch to the spinner's own handling.
            it.setOnTouchListener { view, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    view.isSelected = true
                }
                false
            }
        }
        // The dropdown is as wide as the whole component once it has been laid out
        applyToInputField { spinner ->
            doOnLayout {
                // width is the width of this whole component, not of the spinner. doOnLayout runs
                // its action once, so later size changes are not applied.
                spinner.dropDownWidth = width
            }
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        // Clears the selected state that the touch listener set, once the window has focus again.
        if (hasWindowFocus) {
            applyToInputField { it.isSelected = false }
        }
    }

    // Applies the block to both the regular and the overlap-anchor spinner
    private fun applyToInputField(block: (AppCompatSpinner) -> Unit) {
        block(binding.selectInputField)
        block(binding.selectInputFieldOverlapAnchor)
    }

    /**
     * NO_BORDER has no disabled background, so a disabled borderless spinner is drawn without one.
     */
    private fun getDisabledTextFieldBackground(): Drawable? {
        return when (style) {
            SumUpSelectStyle.NO_BORDER -> null
            else -> ViewUtils.getDrawable(
                context,
                R.drawable.sumup_disabled_text_field_background
            )
        }
    }

    private fun getEnabledTextFieldBackground(): Drawable? {
        return when (style) {
            SumUpSelectStyle.NO_BORDER ->
                ViewUtils.getDrawable(
                    context,
                    R.drawable.sumup_select_field_no_border_background
                )
            else -> ViewUtils.getDrawable(
                context,
                R.drawable.sumup_select_field_background
            )
        }
    }

    private fun refreshBottomLabelVisibility() {
        // The alert shows only in ERROR state with non-blank text, and then it hides the
        // description. Otherwise the alert is hidden and the description shows if it is non-blank.
        if (textFieldState == SumUpSelectFieldState.ERROR && !alert.isNullOrBlank()) {
            binding.selectAlert.visible()
            binding.selectDescription.gone()
            return
        }
        binding.selectAlert.gone()
        if (!description.isNullOrBlank()) {
            binding.selectDescription.visible()
            return
        }
        binding.selectDescription.gone()
    }

    private fun setActiveInputField() {
        binding.selectInputField.visibility = if (overlapAnchor) View.GONE else View.VISIBLE
        binding.selectInputFieldOverlapAnchor.visibility =
            if (overlapAnchor) View.VISIBLE else View.GONE
    }

    /**
     * Keeps the start, top and bottom padding. The end padding becomes the extra-width dimension
     * when enabled and 0 when disabled.
     */
    private fun AppCompatSpinner.setEndPadding(isEnabledState: Boolean) {
        val editTextPadding = resources.getDimensionPixelSize(
            R.dimen.sumup_select_dropdown_extra_minimum_width
        )
        val itemEndPadding = if (isEnabledState) editTextPadding else 0
        val paddingLeft = paddingStart
        val paddingTop = paddingTop
        val paddingRight = itemEndPadding
        val paddingBottom = paddingBottom
        setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    fun setItems(newItems: List<String>, placeholderValue: String? = null) {
        this.placeholderValue = placeholderValue
        adapter.setItems(newItems, placeholderValue)
        applyToInputField {
            // Selection 0 is the placeholder when one is given, otherwise the first item. Both
            // spinners are reset so they agree with the adapter, whose selectedItem is also back
            // at 0.
            it.setSelection(0)
        }
    }

    fun setOnItemSelectedListener(listener: (position: Int) -> Unit) {
        adapterListener = listener
    }

    val itemsCount: Int
        get() = adapter.count

    /**
     * For example, with a placeholder, adapter row 0 gives -1 and row 1 gives 0; without a
     * placeholder the value passes through unchanged.
     */
    val selectedPosition: Int
        get() = adapter.selectedItem - if (hasEmptyItem) 1 else 0

    fun setSelectFieldState(state: SumUpSelectFieldState) {
        textFieldState = state
        when (state) {
            // DEFAULT and ERROR look the same here. They differ only in whether
            // refreshBottomLabelVisibility may show the alert.
            SumUpSelectFieldState.DEFAULT,
            SumUpSelectFieldState.ERROR -> {
                isEnabled = true
                applyToInputField {
                    it.background = getEnabledTextFieldBackground()
                    it.isFocusable = true
                    it.isEnabled = true
                    it.setEndPadding(true)
                }
                binding.label.isEnabled = true
                binding.selectDescription.isEnabled = true
                binding.selectAlert.isEnabled = true
            }
            SumUpSelectFieldState.DISABLED -> {
                isEnabled = false
                applyToInputField {
                    it.background = getDisabledTextFieldBackground()
                    it.isFocusable = false
                    it.isEnabled = false
                    it.setEndPadding(false)
                }
                binding.label.isEnabled = false
                binding.selectDescription.isEnabled = false
                binding.selectAlert.isEnabled = false
            }
        }
        // Runs last so the choice between alert and description uses the state just stored.
        refreshBottomLabelVisibility()
    }

    fun setSelectedPosition(value: Int) {
        applyToInputField {
            // The inverse of selectedPosition: with a placeholder, value 0 selects adapter row 1.
            it.setSelection(value + if (hasEmptyItem) 1 else 0)
        }
    }

    companion object {
        /**
         * Also used as the default index for the field-state attribute in init.
         */
        private const val NORMAL_STYLE = 0
    }
}
