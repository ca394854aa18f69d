/*
 * Compound view that inflates two text fields, one for a due date and one for a delivery date, and
 * drives them together from XML attributes. Construction reads the attributes, inflates the
 * layout, applies the mode, validation state, hints and descriptions, and then wires touch and
 * accessibility handling. Inflation must come before any step that reads the fields. The mode
 * decides whether the delivery field is shown, and each validation state is applied to both fields
 * at once. The children's instance state is saved inside this view's own SavedState instead of by
 * the children themselves.
 */
package com.zalsavel.ui.components.datepicker

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityViewCommand

import com.google.android.material.textfield.TextInputEditText

import com.zalsavel.ui.components.textfield.OttoTextField

import app.ui.attributes.SelectionMode
import app.ui.attributes.ValidationState
import app.ui.attributes.ViewAttributes
import ui.ext.restoreChildStates
import ui.ext.saveChildStates
import res.R

class OttoDatePickerComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var componentAttributes: ViewAttributes

    /**
     * Starts as SINGLE until applyType stores the attribute value during init.
     */
    private var datePickerType: SelectionMode = SelectionMode.SINGLE

    init {
        loadAttributes(attrs)
        inflateLayout(context)
        applyAttributes()
        setupDateFields()
        setupKeyListener()
    }

    private fun setupKeyListener() {

        // Routes that accessibility action to onDatePickerKey, which moves focus to this
        // component.
        ViewCompat.replaceAccessibilityAction(
            this, AccessibilityNodeInfoCompat.AccessibilityActionCompat.j, null, this::onDatePickerKey
        )

    }

    private fun onDatePickerKey(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        // The arguments are ignored, and the action is always reported as handled.
        return requestDatePickerFocus()
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoDatePickerComponent)
        componentAttributes = ViewAttributes(typedArray)
    }

    private fun setupDateFields() {

        // Both fields get the same touch handling. A null edit text is skipped by the safe call in
        // setDatePickerToggle.
        setDatePickerToggle(dueDateField.editTextField)
        setDatePickerToggle(deliveryDateField.editTextField)

    }

    private fun applyAttributes() {

        // applyState reads the error text through getText before setErrorAttribute runs.
        // setErrorAttribute then stores that same getText value back.
        applyType(componentAttributes.getMode())
        applyState(componentAttributes.getState())
        setDueDateHint(componentAttributes.getTitle())
        setDeliveryDateHint(componentAttributes.getSubtitle())
        setErrorAttribute(componentAttributes.getText())
        setDueDateContentDescription(componentAttributes.getIcon())
        setDeliveryDateContentDescription(componentAttributes.getHint())
        setPlaceholder(componentAttributes.getPrefix())
        setComponentContentDescription(componentAttributes.getSuffix())

    }

    private fun requestDatePickerFocus(): Boolean {
        // The result of requestFocus is not checked, so callers are always told true.
        this.requestFocus()

        return true
    }


    private fun setDueDateHint(hintDuoDateText: String?) {
        componentAttributes.setTitle(hintDuoDateText)
        dueDateField.textInputLayout.d1(hintDuoDateText)
    }

    private fun setDeliveryDateHint(hintDeliveryDateText: String?) {
        componentAttributes.setSubtitle(hintDeliveryDateText)
        deliveryDateField.textInputLayout.d1(hintDeliveryDateText)
    }

    private fun setDatePickerToggle(toggle: TextInputEditText?) {
        // The lambda captures toggle, so onToggleTouch receives the non-null edit text rather than
        // the nullable view argument.
        toggle?.setOnTouchListener { view, motionEvent ->
            onToggleTouch(toggle, view, motionEvent)
        }
    }

    private fun onToggleTouch(toggle: TextInputEditText, view: View?, motionEvent: MotionEvent): Boolean {

        // Only the finger-up event is consumed. Returning true keeps the edit text from handling
        // that event itself, so its click is fired explicitly and focus then moves to the
        // component. Down and move events return false, so the edit text still processes them.
        return if (motionEvent.action == MotionEvent.ACTION_UP) {
            toggle.performClick()

            requestDatePickerFocus()

            true

        } else {
            false
        }

    }


    private fun applyState(datePickerState: ValidationState) {

        componentAttributes.setState(datePickerState)

        when (datePickerState) {

            ValidationState.DEFAULT -> applyDefaultState()
            ValidationState.SUCCESS -> showSuccess()
            ValidationState.ERROR -> {
                // An ERROR state with null or empty text leaves the fields unchanged.
                if (!componentAttributes.getText().isNullOrEmpty()) {
                    showError(componentAttributes.getText())
                }
            }

            ValidationState.DISABLED -> disable()
            else -> {}
        }
    }

    fun setDeliveryDateContentDescription(contentDescription: String?) {
        deliveryDateField.setTextFieldContentDescription(contentDescription)
    }

    fun setDueDateContentDescription(contentDescription: String?) {
        dueDateField.setTextFieldContentDescription(contentDescription)
    }

    private fun setErrorAttribute(errorText: String?) {
        componentAttributes.setText(errorText)
    }

    private fun inflateLayout(context: Context) {
        inflate(context, R.layout.date_picker_component, this)
    }



    /**
     * Looked up with findViewById on every access instead of being cached, so it is only usable
     * after inflateLayout has run.
     */
    val dueDateField: OttoTextField
        get() = findViewById(R.id.date_picker_due_date_textfield)

    val deliveryDateField: OttoTextField
        get() = findViewById(R.id.date_picker_delivery_date_textfield)


    fun applyDefaultState() {
        dueDateField.resetToDefault()
        deliveryDateField.resetToDefault()
    }


    fun showError(errorText: String?) {
        dueDateField.showError(errorText)
        deliveryDateField.showError(errorText)
    }

    fun disable() {
        dueDateField.setTfcDisabled(tfcDisabled = true)
        deliveryDateField.setTfcDisabled(tfcDisabled = true)

        dueDateField.disableField()
        deliveryDateField.disableField()
    }
    
    fun showSuccess() {
        dueDateField.showSuccess()
        deliveryDateField.showSuccess()
    }


    // onSaveInstanceState and onRestoreInstanceState work in tandem to save/restore state
    // when configuration changes occur
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        // Children are not restored from the container under their own ids. Their state comes back
        // through onRestoreInstanceState instead.
        dispatchThawSelfOnly(container)
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        // Only this view is frozen into the container. Both children come from the same layout
        // with fixed ids, so two instances of this component would otherwise overwrite each
        // other's child entries.
        dispatchFreezeSelfOnly(container)
    }

    override fun onSaveInstanceState(): Parcelable {
        val savedState = SavedState(super.onSaveInstanceState())
        // The children's states, gathered by saveChildStates, travel inside SavedState and are
        // reapplied in onRestoreInstanceState.
        savedState.viewState = saveChildStates(this)
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is SavedState) {
            // The super state is unwrapped first so the base view receives the state it saved
            // itself.
            super.onRestoreInstanceState(state.superState)

            state.viewState?.let { restoreChildStates(this, it) }
        } else {
            // A state that is not a SavedState is passed to super unchanged.
            super.onRestoreInstanceState(state)
        }
    }

    class SavedState : BaseSavedState {
        var viewState: SparseArray<Parcelable>? = null

        constructor(superState: Parcelable?) : super(superState)

        constructor(source: Parcel) : super(source) {
            // Read after the super state, matching the order used in writeToParcel, and the result
            // may be null.
            viewState = source.readSparseArray(SavedState::class.java.classLoader)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // Written after the super state, so the Parcel constructor finds the array in the same
            // position.
            @Suppress("UNCHECKED_CAST")
            out.writeSparseArray(viewState as SparseArray<Any>)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(source: Parcel): SavedState {
                        return SavedState(source)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    //region public component API

    /**
     *  Applies [datePickerType] to the component; this will determine if the component
     *  is to show a single [OttoTextField], or a double, based on a [SelectionMode] value.
     *
     *  @param datePickerType The date picker type to apply to the component.
     */
    fun applyType(datePickerType: SelectionMode) {
        this.datePickerType = datePickerType

        // SINGLE uses GONE, so the hidden delivery field takes no space in the layout. Values
        // other than SINGLE and RANGE leave its visibility as it was.
        when (this.datePickerType) {
            SelectionMode.SINGLE -> {

                deliveryDateField.visibility = GONE
            }

            SelectionMode.RANGE -> {
                deliveryDateField.visibility = VISIBLE
            }

            else -> {}
        }
    }

    fun setPlaceholder(contentDescription: String?) {
        // The same value is applied to both fields' input layouts, so the delivery field keeps it
        // even while hidden.
        dueDateField.textInputLayout.I0(contentDescription)
        deliveryDateField.textInputLayout.I0(contentDescription)
    }

    /**
     *  Sets the content description of the component.
     *
     *  @param contentDescription The contentDescription to apply to the component.
     */

    fun setComponentContentDescription(contentDescription: String?) {
        setContentDescription(contentDescription)
    }
    //endregion public component API


}
