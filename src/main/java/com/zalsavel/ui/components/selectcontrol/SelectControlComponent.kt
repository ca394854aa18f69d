/*
 * A single-row select control built on an inflated layout whose label, hint text, background and
 * indicator views are found by id. Construction reads the styled attributes first, then inflates
 * the layout, then applies the attributes, because applying them goes through views that exist
 * only after inflation. The checked and error flags feed the drawable state and accessibility, and
 * the checked flag also drives the indicator. Every real change to checked is reported to the
 * registered listeners before the indicator and drawable state are updated. Subclasses restyle the
 * background and indicator and may override toggleIndicatorVisibility.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Checkable
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.ui.attributes2.SelectControlAttributes
import resources.Attrs
import resources.Ids
import resources.Layouts
import resources.Styleables
import ui.ext.removeAccessibleTouchTarget
import ui.ext.setAccessibleTouchTarget
import ui.ext.setVisible

/**
 * One-line selection control. Can be rendered standalone as a checkbox or a radiobutton.
 * Can be marked as an error to indicate a value that should be noticeable for a final user.
 */
open class SelectControlComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), Checkable {

    companion object {
        private val ERROR_STATE_SET = intArrayOf(
            Attrs.state_error
        )
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    /**
     * Label caption.
     */
    private var label: String? = null

    /**
     * Small helper text.
     */
    private var hintText: String? = null

    /**
     * Error state.
     */
    private var error = false
    private var checked = false
    private var normalDescription: String? = null
    private var errorDescription: String? = null
    /**
     * Holds whichever description was set last. setError re-selects the normal or error one, and
     * the accessibility node text reads this field.
     */
    private var contentDescription: String? = null

    private lateinit var componentAttributes: SelectControlAttributes

    init {
        readAttributes(attrs)
        inflateLayout(context)
        applyAttributes()
    }

    private fun inflateLayout(context: Context) {
        inflate(context, Layouts.select_control_component, this)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(
            attrs, Styleables.SelectControlComponent
        )
        componentAttributes = SelectControlAttributes(array)
    }

    private fun applyAttributes() {
        // The normal description is applied, then the error one, and setError runs last to pick
        // the one that matches the error flag, so contentDescription ends up matching that flag.
        setLabel(componentAttributes.title)
        setNormalDescription(componentAttributes.description)
        setErrorDescription(componentAttributes.errorDescription)
        setError(componentAttributes.isError)
        // Assigned directly, so no listener is notified for the initial state.
        checked = componentAttributes.isChecked
        isEnabled = componentAttributes.isEnabled
        isClickable = componentAttributes.isClickable
        isFocusable = true
        // Runs inside the base constructor, so an override executes before the subclass's own
        // property initializers.
        toggleIndicatorVisibility()
    }

    fun interface OnCheckedChangeListener {

        fun onCheckedChanged(
            view: View,
            isChecked: Boolean
        )

    }

    private val listeners = mutableListOf<OnCheckedChangeListener>()

    private fun setCheckedAction(
        checked: Boolean, withAnim: Boolean = true
    ) {
        // Only a real change notifies listeners. They run after the field is updated, so isChecked
        // read inside a listener gives the new value, but they run before the indicator and
        // drawable state are refreshed.
        if (this.checked != checked) {
            this.checked = checked
            listeners.forEach { listener ->
                listener.onCheckedChanged(this, this.checked)
            }
            toggleIndicatorVisibility(withAnim)
            refreshDrawableState()
        }
    }

    fun addOnCheckedChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        listeners.add(onCheckedChangeListener)
    }

    val backgroundView: RelativeLayout
        get() = findViewById(Ids.select_control_background)

    val hintTextView: AppCompatTextView
        get() = findViewById(Ids.select_control_hintText)

    val indicatorView: CheckableImageView
        get() = findViewById(Ids.select_control_indicator)

    val labelView: AppCompatTextView
        get() = findViewById(Ids.select_control_label)

    override fun isChecked(): Boolean {
        return checked
    }

    fun removeOnCheckedChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        listeners.remove(onCheckedChangeListener)
    }

    fun setNormalDescription(contentDescription: String?) {
        normalDescription = contentDescription
        this.contentDescription = contentDescription
    }

    fun setErrorDescription(contentDescription: String?) {
        errorDescription = contentDescription
        this.contentDescription = contentDescription
    }

    fun setError(isError: Boolean) {
        error = isError
        if (error)
            setErrorDescription(errorDescription)
        else
            setNormalDescription(normalDescription)
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Two extra slots cover the error and checked states; when both flags are set, both states
        // are merged.
        val drawableState = super.onCreateDrawableState(extraSpace + 2)
        if (error)
            mergeDrawableStates(drawableState, ERROR_STATE_SET)
        if (isChecked)
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        return drawableState
    }

    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent?) {
        super.onInitializeAccessibilityEvent(event)
        event ?: return
        event.isChecked = isChecked
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(info)
        info?.isCheckable = true
        info?.isChecked = isChecked
        info ?: return
        // Falls back from the description to the label, then to the class's simple name, for
        // example "SwitchComponent".
        info.text = contentDescription
            ?: label
            ?: this::class.simpleName
    }

    fun setHintText(hintText: String?) {
        this.hintText = hintText
        hintTextView.text = hintText
        hintTextView.setVisible(!(hintText.isNullOrEmpty()))
    }

    override fun performClick(): Boolean {
        // Toggles before super so click listeners see the new state.
        toggle()
        return super.performClick()
    }

    fun setLabel(label: String?) {
        this.label = label
        labelView.text = label
        labelView.setVisible(!label.isNullOrEmpty())
    }

    /**
     * The base ignores withAnim. Unchecked hides the indicator; checked shows it and starts its
     * drawable, cast to AnimatedVectorDrawableCompat. A null drawable starts nothing.
     */
    open fun toggleIndicatorVisibility(withAnim: Boolean = true) {
        if (!checked) {
            indicatorView.visibility = GONE
        } else {
            indicatorView.visibility = VISIBLE
            (indicatorView.drawable as AnimatedVectorDrawableCompat?)?.let {
                it.start()
            }
        }
    }

    override fun setChecked(checked: Boolean) {
        setCheckedAction(checked)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Any visibility other than VISIBLE removes the accessible touch target.
        if (visibility == VISIBLE) {
            setAccessibleTouchTarget()
        } else {
            removeAccessibleTouchTarget()
        }
    }

    override fun toggle() {
        isChecked = !isChecked
    }

}
