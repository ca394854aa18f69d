/*
 * Builds a text input as a ConstraintLayout that inflates a Material TextInputLayout holding a
 * TextInputEditText, sets it up from XML attributes, and then moves it through a small state
 * machine. Construction reads every attribute first, because compactLayout decides which layout to
 * inflate. It then finds the two inner views and runs setup, which adds the optional behaviours
 * (clear button, password toggle, formatting, auto-validation) as text watchers and touch or focus
 * listeners. The public setters setDefault, setSuccess, setErrorText and setDisabled restyle the
 * box, hint and icons, and record the result in the private state field, which the clear-button
 * and validation watchers read. Saved state is a Bundle of text, error text and state name,
 * replayed through those same setters on restore.
 */
package com.zalsavel.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.widget.doAfterTextChanged
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import ui.R
import ui.ext.formattable

/**
 * A custom view representing an input field.
 * This component uses [TextInputLayout] and [TextInputEditText] under the hood so attributes,
 * functions, and inner states are mapped from them.
 *
 * The component has several states:
 *
 * [State.DEFAULT] which is set by default;
 *
 * [State.DISABLED] in this state, the field won't be interactable;
 *
 * [State.ERROR] to remark the field has some wrong information, in this state an error text
 * can be set;
 *
 * [State.SUCCESS] when the information in the field is fine.
 */
class TextFieldComponent @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = R.style.styleDefaultAttr
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * Possible states of the component:
     *
     * [State.DEFAULT] which is set by default;
     *
     * [State.DISABLED] in this state, the field won't be interactable;
     *
     * [State.ERROR] to remark the field has some wrong information, in this state an error text
     * can be set;
     *
     * [State.SUCCESS] when the information in the field is fine.
     */
    enum class State(val label: String) {
        /**
         * Save and restore use the entry's name, not label, so renaming an entry makes
         * State.valueOf throw for bundles saved under the old name.
         */
        ERROR("error"),
        SUCCESS("success"),
        DEFAULT("default"),
        DISABLED("disabled")
    }

    // Icon drawable resources
    private var endIconRes = 0
    /**
     * Like endIconRes, this holds 0 when the attribute is missing. setStartIcon and setEndIcon
     * ignore any id not above 0, so 0 leaves the current icon in place.
     */
    private var startIconRes = 0
    /**
     * Last drawables built by setStartIcon and setEndIcon, already wrapped and mutated.
     */
    private var startIcon: Drawable? = null
    private var endIcon: Drawable? = null
    /**
     * Applied as the icon content description every time the matching icon is set.
     */
    private var startIconDescription: String? = null
    private var endIconDescription: String? = null

    // Input field attributes
    private var helperText: String? = null
    private var hint: String? = null
    private var textValue: String? = null
    /**
     * Raw InputType flags from XML, 0 when absent. setup checks them for exact equality with
     * text|password to decide on the visibility toggle, so any extra flag skips the toggle.
     */
    private var inputType = 0
    private var compactLayout = false
    private var hasClearButton = false
    /**
     * Gate for setDisabled: when false, the field never enters DISABLED, not even through
     * applyState on restore.
     */
    private var disableable = false
    private var autoFocus = false
    private var autoValidate = false
    private var formattable = false
    private var contentDescription: String? = null
    /**
     * Changed only by setDefault, setSuccess, setErrorText and setDisabled. The clear-button and
     * validation watchers branch on it.
     */
    private var state = State.DEFAULT
    /**
     * Captured by setDisabled just before the box is greyed out, and written back by setDefault.
     * It stays 0 until the first disable, which is harmless because setDefault only reads it when
     * state is DISABLED.
     */
    private var enabledBoxBackgroundColor = 0
    /**
     * Captured in setup after the default hint appearance is applied. setErrorText overwrites
     * defaultHintTextColor, and setDefault puts this value back.
     */
    private var defaultHintTextColors: ColorStateList? = null

    /**
     * This property initializer runs before init, so readAttributes can use it. init recycles the
     * array at its end, so nothing may read styledAttributes after construction.
     */
    @SuppressLint("CustomViewStyleable")
    private val styledAttributes: TypedArray =
        context.obtainStyledAttributes(attributeSet, R.styleable.OttoTextField)

    private val layout: TextInputLayout
    /**
     * Exposed so callers can add their own listeners. Assigned in init, after inflation.
     */
    val editText: TextInputEditText

    /**
     * Retrieves the underlying [TextInputLayout] to be able to change some attributes or
     * set a custom icon.
     */
    val inputLayout: TextInputLayout
        get() = layout

    /**
     * Gets the field's text value.
     */
    val fieldText: String
        get() = editText.text.toString()

    /**
     * The order matters: attributes must be read before inflating because compactLayout picks the
     * layout, both views must be found before setup uses them, and recycling comes last.
     */
    init {
        readAttributes()
        inflateLayout(context)
        layout = findViewById(R.id.text_field_layout)
        editText = findViewById(R.id.text_field_edit_text)
        setup(context)
        styledAttributes.recycle()
    }

    /**
     * Missing attributes fall back to false, 0 or null, and the rest of the class treats those as
     * "feature off".
     */
    private fun readAttributes() {
        formattable = styledAttributes.getBoolean(R.styleable.OttoTextField_formattable, false)
        autoValidate = styledAttributes.getBoolean(R.styleable.OttoTextField_autoValidate, false)
        compactLayout = styledAttributes.getBoolean(R.styleable.OttoTextField_compactLayout, false)
        hasClearButton = styledAttributes.getBoolean(R.styleable.OttoTextField_hasClearButton, false)
        disableable = styledAttributes.getBoolean(R.styleable.OttoTextField_disableable, false)
        autoFocus = styledAttributes.getBoolean(R.styleable.OttoTextField_autoFocus, false)
        startIconRes = styledAttributes.getResourceId(R.styleable.OttoTextField_startIconRes, 0)
        endIconRes = styledAttributes.getResourceId(R.styleable.OttoTextField_endIconRes, 0)
        startIconDescription =
            styledAttributes.getString(R.styleable.OttoTextField_startIconDescription)
        endIconDescription =
            styledAttributes.getString(R.styleable.OttoTextField_endIconDescription)
        contentDescription =
            styledAttributes.getString(R.styleable.OttoTextField_contentDescription)
        helperText = styledAttributes.getString(R.styleable.OttoTextField_helperText)
        textValue = styledAttributes.getString(R.styleable.OttoTextField_textValue)
        inputType = styledAttributes.getInt(R.styleable.OttoTextField_inputType, 0)
        hint = styledAttributes.getString(R.styleable.OttoTextField_hint)
    }

    /**
     * Watchers are added before setFieldText runs, so the initial text passes through them. For
     * example, textValue "error" with autoValidate starts the field in ERROR. setDisabled runs
     * last, so a disableable field starts DISABLED.
     */
    private fun setup(context: Context) {
        // Set current components properties with theme values.
        if (!isInEditMode) {
            // Skipped in layout-editor preview, where font loading is not done.
            layout.typeface = ResourcesCompat.getFont(context, R.font.cancel_letter_gothic_std)
        }
        layout.hint = hint
        layout.setHintTextAppearance(R.style.styleDefault)
        defaultHintTextColors = layout.defaultHintTextColor
        editText.inputType = inputType
        val tintColor = ContextCompat.getColor(context, R.color.colorDefault)
        setStartIcon(startIconRes, tintColor)
        setEndIcon(endIconRes, tintColor)
        // Add default behavior to current component
        if (hasClearButton) {
            setClearButton(editText)
        }
        // Exact comparison. For example, text|password|no-suggestions would not match.
        if (inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            setPasswordVisibilityToggle(editText)
        }
        if (formattable) {
            editText.formattable()
        }
        if (autoValidate) {
            addValidationWatcher(editText)
        }
        if (autoFocus) {
            editText.requestFocus()
        }
        setHelperText(helperText)
        setFieldText(textValue)
        setAccessibilityDescription(contentDescription)
        setDisabled()
    }

    /**
     * The two branches cover both cases. inflate attaches the chosen layout directly to this view.
     */
    private fun inflateLayout(context: Context) {
        when {
            compactLayout -> inflate(context, R.layout.unified_compact_text_field, this)
            !compactLayout -> inflate(context, R.layout.unified_text_field, this)
        }
    }

    /**
     * The watcher shows the cancel icon only while there is text and the state is DEFAULT.
     * Otherwise it falls back to endIconRes, and an id of 0 leaves the icon unchanged.
     */
    private fun setClearButton(editText: TextInputEditText) {
        editText.doAfterTextChanged {
            when {
                it!!.isNotEmpty() && state == State.DEFAULT ->
                    setEndIcon(R.drawable.ic_cancel, ContextCompat.getColor(editText.context, R.color.colorDefault))
                else -> setEndIcon(endIconRes, ContextCompat.getColor(editText.context, R.color.colorDefault))
            }
        }
        // A view holds a single OnTouchListener, so setPasswordVisibilityToggle, which setup runs
        // afterwards, replaces this one when both features are on.
        editText.setOnTouchListener { _, motionEvent ->
            onClearButtonTouch(editText, motionEvent)
        }
        editText.setOnFocusChangeListener { view, hasFocus ->
            onClearFocusChange(editText, view, hasFocus)
        }
    }

    /**
     * Returning true consumes the lift, so the edit text does not also handle it as a normal tap.
     * Any other event returns false and keeps default handling.
     */
    private fun onClearButtonTouch(
        editText: TextInputEditText,
        motionEvent: MotionEvent
    ): Boolean {
        motionEvent.let {
            val endOfTheText = editText.width

            // A lift at or right of the edit text's right edge minus its right compound padding
            // counts as a tap on the end icon. For example, with width = 600 and
            // compoundPaddingRight = 96, any view-relative x of 504 or more clears the text.
            if (it.action == MotionEvent.ACTION_UP &&
                it.x >= endOfTheText - editText.compoundPaddingRight
            ) {
                editText.requestFocus()
                // Clearing fires the text watcher, which swaps the cancel icon back to endIconRes.
                editText.setText("")
                return true
            }
        }
        return false
    }

    /**
     * Focus with empty text shows endIconRes, focus with text shows the cancel icon, and losing
     * focus always shows endIconRes.
     */
    private fun onClearFocusChange(
        editText: TextInputEditText,
        view: View,
        hasFocus: Boolean
    ) {
        if (hasFocus) {
            if (editText.text.isNullOrEmpty()) {
                setEndIcon(endIconRes, ContextCompat.getColor(editText.context, R.color.colorDefault))
                return
            }
        }

        if (hasFocus) {
            setEndIcon(R.drawable.ic_cancel, ContextCompat.getColor(editText.context, R.color.colorDefault))
        } else {
            setEndIcon(endIconRes, ContextCompat.getColor(editText.context, R.color.colorDefault))
        }
    }

    private fun setPasswordVisibilityToggle(editText: TextInputEditText) {
        // Local flag captured by both lambdas below, so each field keeps its own visibility state.
        var isPasswordVisible = false
        if (!editText.isInEditMode) {
            editText.typeface = ResourcesCompat.getFont(editText.context, R.font.cancel_letter_gothic_std)
        }

        // This only ever sets the "show" icon while the password is hidden; emptying the field
        // does not change the icon.
        editText.doAfterTextChanged {
            if (!it.isNullOrEmpty() && !isPasswordVisible) {
                setEndIcon(R.drawable.ic_drawable_show, ContextCompat.getColor(editText.context, R.color.colorDefault))
            }
        }

        editText.setOnTouchListener { _, motionEvent ->
            motionEvent.let {
                val endOfTheText = editText.width

                // Same end-icon hit test as onClearButtonTouch: the lift must fall within
                // compoundPaddingRight of the right edge.
                if (it.action == MotionEvent.ACTION_UP &&
                    it.x >= endOfTheText - editText.compoundPaddingRight
                ) {
                    editText.requestFocus()
                    // Each tap flips both the inputType and the icon. Hidden becomes
                    // VISIBLE_PASSWORD with the "hide" icon, and visible becomes PASSWORD with the
                    // "show" icon.
                    if (isPasswordVisible) {
                        editText.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        setEndIcon(R.drawable.ic_drawable_show, ContextCompat.getColor(editText.context, R.color.colorDefault))
                        isPasswordVisible = false
                    } else {
                        editText.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        setEndIcon(R.drawable.ic_drawable_hide, ContextCompat.getColor(editText.context, R.color.colorDefault))
                        isPasswordVisible = true
                    }

                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }
    }

    /**
     * Keyword checks are case-sensitive and "success" wins over "error". "my error" sets ERROR
     * with stringErrorMessage, "success error" sets SUCCESS, and "Error" alone resets an ERROR
     * field to DEFAULT.
     */
    private fun addValidationWatcher(editText: TextInputEditText) {
        editText.doAfterTextChanged {
            // Empty text matches no branch, so clearing the field keeps the current state.
            if (it!!.isNotEmpty()) {
                when {
                    it.contains("success") -> setSuccess()
                    it.contains("error") -> setErrorRes(R.string.stringErrorMessage)
                    // DEFAULT and DISABLED fields are left alone when neither keyword is present.
                    state == State.ERROR || state == State.SUCCESS -> setDefault()
                }
            }
        }
    }

    /**
     * Used by onRestoreInstanceState. message matters only for ERROR, and setErrorText ignores it
     * when null or empty.
     */
    private fun applyState(state: State, message: String?) {
        when (state) {
            State.DEFAULT -> setDefault()
            State.SUCCESS -> setSuccess()
            State.DISABLED -> setDisabled()
            State.ERROR -> setErrorText(message)
        }
    }

    /**
     * Set [helperText] at the bottom of the field.
     */
    fun setHelperText(helperText: CharSequence?) {
        // Null or blank input returns early, so a previously set helper text stays visible.
        if (!helperText.isNullOrBlank()) {
            layout.isHelperTextEnabled = true
            layout.helperText = helperText
            // Unlike the error text view below, there is no null check, so the inflated layout
            // must contain this id.
            val helperTextView = findViewById<AppCompatTextView>(
                R.id.unified_text_field_helper_text_view
            )
            helperTextView.setPadding(
                0,
                resources.getDimension(R.dimen.helperTextPadding).toInt(),
                0,
                0
            )
        }
    }

    /**
     * Set a custom icon at the beginning of the field.
     */
    fun setStartIcon(@DrawableRes iconRes: Int, tintColor: Int) {
        when {
            // Ids of 0 or below are ignored, leaving the current start icon untouched.
            iconRes > 0 -> {
                // If VectorDrawableCompat.create returns null for this id, the !! throws. mutate
                // keeps the tint from affecting other users of the same drawable.
                val icon =
                    DrawableCompat.wrap(
                        VectorDrawableCompat
                            .create(context.resources, iconRes, context.theme)!!
                    ).mutate()
                val states =
                    arrayOf(
                        intArrayOf(android.R.attr.state_activated),
                        intArrayOf(-android.R.attr.state_activated)
                    )
                // The same colour is used for activated and not activated, so the icon colour does
                // not change with activation.
                val colors = intArrayOf(tintColor, tintColor)

                layout.startIconDrawable = icon
                layout.setStartIconTintList(ColorStateList(states, colors))
                layout.setStartIconContentDescription(startIconDescription)
                startIcon = icon
                DrawableCompat.setTint(icon, tintColor)
            }
        }
    }

    /**
     * Sets a custom icon at the end of the field.
     */
    fun setEndIcon(@DrawableRes iconRes: Int, tintColor: Int) {
        when {
            iconRes > 0 -> {
                val icon =
                    DrawableCompat.wrap(
                        VectorDrawableCompat
                            .create(context.resources, iconRes, context.theme)!!
                    ).mutate()
                val states =
                    arrayOf(
                        intArrayOf(android.R.attr.state_activated),
                        intArrayOf(-android.R.attr.state_activated)
                    )
                val colors = intArrayOf(tintColor, tintColor)

                // Switching to END_ICON_CUSTOM replaces any built-in end icon mode (password
                // toggle, clear text) that the layout had.
                layout.endIconMode = TextInputLayout.END_ICON_CUSTOM
                layout.endIconDrawable = icon
                layout.setEndIconTintList(ColorStateList(states, colors))
                layout.setEndIconContentDescription(endIconDescription)
                endIcon = icon
                DrawableCompat.setTint(icon, tintColor)
            }
        }
    }

    /**
     * Gives the field a success aesthetics.
     */
    fun setSuccess() {
        // layout.error = null removes any error message shown by setErrorText.
        layout.boxStrokeColor = ContextCompat.getColor(context, R.color.colorSuccess)
        layout.error = null
        layout.setHintTextAppearance(R.style.styleSuccess)
        layout.setErrorTextAppearance(R.style.hintStyleSuccess)
        setEndIcon(R.drawable.ic_check, ContextCompat.getColor(context, R.color.colorSuccessTint))
        setStartIcon(startIconRes, ContextCompat.getColor(context, R.color.colorSuccessTint))
        state = State.SUCCESS
    }

    /**
     * Will set some text descriptors for accessibility purposes.
     */
    fun setAccessibilityDescription(contentDescription: String?) {
        // Builds a new delegate each call, so the latest description replaces the previous one.
        layout.setTextInputAccessibilityDelegate(AccessibilityHelper(layout, contentDescription))
    }

    /**
     * Sets the field text value.
     */
    fun setFieldText(textValue: String?) {
        // Goes through setText, so every watcher added in setup reacts to the new value.
        editText.setText(textValue)
    }

    /**
     * Restores only this view's own state, not the one of its children.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        // Paired with dispatchSaveInstanceState: inner views share the same ids in every instance
        // of this component, so only this view's bundle is frozen and thawed, and it carries the
        // text itself.
        dispatchThawSelfOnly(container)
    }

    /**
     * Saves only this view's own state, not the one of its children.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    /**
     * Restores [TextFieldComponent] previous state.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // Order: the text is set first, and its watchers may change the state. The saved state is
        // then applied on top, and only after that does the parent state come back.
        if (state is Bundle) {
            val bundle = state
            setFieldText(bundle.getString(TEXT_VALUE))
            bundle.getString(CURRENT_STATE)?.let {
                // State.valueOf throws IllegalArgumentException on a name that matches no entry.
                applyState(State.valueOf(it), bundle.getString(ERROR_TEXT_VALUE))
            }
            super.onRestoreInstanceState(bundle.getParcelable(SUPER_STATE))
            return
        }
        super.onRestoreInstanceState(state)
    }

    /**
     * Saves the current text value for further restore.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState())
        bundle.putString(TEXT_VALUE, fieldText)
        // toString turns a null error into the text "null". On restore, only applyState's ERROR
        // branch reads this value.
        bundle.putString(ERROR_TEXT_VALUE, inputLayout.error.toString())
        bundle.putString(CURRENT_STATE, state.name)
        return bundle
    }

    /**
     * Sets the state of the field to default values.
     */
    fun setDefault() {
        // Re-enabling runs only when coming from DISABLED, which restores the background that
        // setDisabled saved.
        if (state == State.DISABLED) {
            editText.apply {
                isFocusableInTouchMode = true
                isClickable = true
                isLongClickable = true
                isEnabled = true
            }
            layout.boxBackgroundColor = enabledBoxBackgroundColor
        }
        layout.boxStrokeColor = ContextCompat.getColor(context, R.color.colorNeutral)
        layout.defaultHintTextColor = defaultHintTextColors
        layout.setHintTextAppearance(R.style.styleDefault)
        layout.setErrorTextAppearance(R.style.hintStyleDefault)
        // Disabling the error hides the error text and the error icon that setErrorText set.
        layout.isErrorEnabled = false
        setEndIcon(endIconRes, ContextCompat.getColor(context, R.color.colorDefault))
        setStartIcon(startIconRes, ContextCompat.getColor(context, R.color.colorDefault))
        state = State.DEFAULT
    }

    /**
     * Sets the state of the component to disabled. Some of inner properties
     * can't be changed.
     */
    fun setDisabled() {
        // Does nothing unless disableable is true. Repeated calls while DISABLED do nothing too,
        // so enabledBoxBackgroundColor is not overwritten with the grey.
        if (disableable && state != State.DISABLED) {
            editText.apply {
                isFocusableInTouchMode = false
                isClickable = false
                isLongClickable = false
                isEnabled = false
            }
            // Must be read before the next line greys the box, otherwise setDefault would restore
            // the grey.
            enabledBoxBackgroundColor = layout.boxBackgroundColor
            layout.boxBackgroundColor = ContextCompat.getColor(context, R.color.colorDisabledBackground)
            layout.boxStrokeColor = ContextCompat.getColor(context, R.color.colorDisabledText)
            setEndIcon(endIconRes, ContextCompat.getColor(context, R.color.colorDisabledTint))
            setStartIcon(startIconRes, ContextCompat.getColor(context, R.color.colorDisabledTint))
            state = State.DISABLED
        }
    }

    /**
     * Sets the field to an error state and
     * will show the given string in res tied to the field as error.
     */
    fun setErrorRes(errorTextResource: Int) {
        // Resources.getString throws for an unknown id. An empty string resource leaves the state
        // unchanged.
        if (!context.getString(errorTextResource).isNullOrEmpty()) {
            setErrorText(context.getString(errorTextResource))
        }
    }

    /**
     * Sets the field to an error state and
     * will show the given string tied to the field as error.
     */
    fun setErrorText(errorTextValue: String?) {
        // Null or empty text returns without any change, so the field keeps its previous state.
        if (!errorTextValue.isNullOrEmpty()) {
            val states =
                arrayOf(
                    intArrayOf(android.R.attr.state_activated),
                    intArrayOf(-android.R.attr.state_activated)
                )
            val colors = intArrayOf(
                ContextCompat.getColor(context, R.color.colorError),
                ContextCompat.getColor(context, R.color.colorError)
            )
            val hintColors =
                intArrayOf(
                    ContextCompat.getColor(context, R.color.colorErrorHint),
                    ContextCompat.getColor(context, R.color.colorErrorHint)
                )

            // Activated and not activated get the same colour. defaultHintTextColor is later reset
            // by setDefault from defaultHintTextColors.
            layout.hintTextColor = ColorStateList(states, colors)
            layout.defaultHintTextColor = ColorStateList(states, hintColors)
            layout.error = errorTextValue
            layout.errorIconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_error, context.theme)

            setStartIcon(startIconRes, ContextCompat.getColor(context, R.color.colorErrorIcon))

            // This view may be absent from the inflated layout, hence the null check before
            // padding it.
            val errorTextView = findViewById<AppCompatTextView>(R.id.unified_text_field_error_text_view)
            if (errorTextView != null) {
                errorTextView.setPadding(
                    0,
                    resources.getDimension(R.dimen.helperTextPadding).toInt(),
                    0,
                    0
                )
            }
            state = State.ERROR
        }
    }

    /**
     * Replaces the layout's accessibility delegate. It builds the node info from the field's text,
     * the optional contentDescription, layout.U() and layout.error.
     */
    class AccessibilityHelper(
        val layout: TextInputLayout,
        val contentDescription: String?
    ) : TextInputLayout.AccessibilityDelegate(layout) {

        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)

            val text: CharSequence? = layout.editText?.text
            // A non-empty contentDescription takes priority. Otherwise the current field text is
            // used, so the spoken value follows typing.
            val hint = if (!contentDescription.isNullOrEmpty()) {
                contentDescription
            } else {
                text
            }
            val helperText = layout.U()
            val errorText = layout.error

            val hasHint = !TextUtils.isEmpty(hint)
            val hasHelperText = !TextUtils.isEmpty(helperText)
            val hasErrorText = !TextUtils.isEmpty(errorText)

            // hint goes to S0 when present, and helperText is the fallback only when hint is
            // empty.
            if (hasHint) {
                info.S0(hint)
            } else if (hasHelperText) {
                info.S0(helperText)
            }

            if (hasHelperText) {
                info.A0(helperText)
                // The flag passed to O0 is true only when there is helper text and no hint.
                info.O0(!hasHint && hasHelperText)
            }
            if (hasErrorText) {
                info.w0(errorText)
                info.t0(true)
            }
        }
    }

    /**
     * Keys inside this view's saved Bundle. onSaveInstanceState and onRestoreInstanceState must
     * use the same ones.
     */
    companion object {
        private const val SUPER_STATE: String = "superState"
        private const val CURRENT_STATE: String = "state"
        private const val TEXT_VALUE: String = "textValue"
        private const val ERROR_TEXT_VALUE: String = "errorTextValue"
    }
}
