/*
 * Builds a text-input view from a Material TextInputLayout and TextInputEditText, inflated into a
 * ConstraintLayout. Styled attributes are read once into componentAttributes, which picks one of
 * two layouts, and applyAttributes then applies them in a fixed order. One state value (DEFAULT,
 * SUCCESS, ERROR or DISABLED) sets the colours and decides whether the right icon is drawn as the
 * layout's end icon (applyEndIcon) or as its error icon (updateIconState). Text watchers and focus
 * listeners swap that icon between the configured icon, a clear button and a password toggle. The
 * view saves its own text, error and state name, and replays them through applyState.
 */
package com.zalsavel.ui.components.textfield

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import analytics.AttrIds
import analytics.ColorRes
import analytics.DimenRes
import analytics.IntegerIds
import analytics.LayoutRes
import analytics.StringIds
import analytics.StringRes
import analytics.StyleRes
import analytics.ViewIds

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import ui.ext.protectSensitiveView
import ui.ext.unprotectSensitiveView

import model.ActionChooseOption
import model.ActionDismiss

class OttoTextField @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = StyleRes.ottoTextFieldDefault
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Filled by loadAttributes before anything else runs; reading it earlier throws because it is
     * lateinit. Later code reads it for the layout choice, input type, icons and flags, and
     * updateIconWithOverride can change its icon through overrideDefaultIcon.
     */
    private lateinit var componentAttributes: ActionDismiss
    /**
     * Starts false, so the first password render masks the text. Only flipPasswordVisibility
     * changes it; togglePasswordVisibility and updateIconState only read it.
     */
    private var passwordVisible: Boolean = false
    private var rightIconDescription: String? = null
    private var clearIconDescription: String? = null
    private var showPasswordIconDescription: String? = null
    private var hidePasswordIconDescription: String? = null
    /**
     * Only records the request: disableField acts on it the next time it is called, and
     * applyAttributes calls it last.
     */
    private var tfcDisabled: Boolean = false
    /**
     * Decides icon colours and which icon path runs. Whenever a method assigns it, it does so
     * before redrawing icons, because the icon helpers branch on it.
     */
    private var state: ActionChooseOption = ActionChooseOption.DEFAULT

    /**
     * The order is required: inflateLayout reads componentAttributes.alternateLayout, and
     * applyAttributes reaches the inflated children through findViewById-backed properties that
     * are null before inflation.
     */
    init {
        loadAttributes(attrs)
        inflateLayout(context)
        applyAttributes()
    }

    /**
     * The two branches cover both values of the flag, so exactly one layout is inflated into this
     * view on every construction.
     */
    private fun inflateLayout(context: Context) {
        val alternateLayout = componentAttributes.alternateLayout
        when {
            alternateLayout -> inflate(context, LayoutRes.textFieldAlternate, this)
            !alternateLayout -> inflate(context, LayoutRes.textFieldDefault, this)
        }
    }

    /**
     * All attribute parsing is handed to the ActionDismiss constructor, which receives the
     * TypedArray obtained against AttrIds.OttoTextField.
     */
    private fun loadAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, AttrIds.OttoTextField)
        componentAttributes = ActionDismiss(typedArray)
    }

    /**
     * The order of these calls matters. Descriptions are stored before any icon call reads them.
     * The clear-button and sandbox watchers are registered before setTextValue, so the initial
     * text already fires them. setTfcDisabledState comes before the final disableField, which then
     * disables the field only if the attribute asked for it.
     */
    private fun applyAttributes() {
        // In the layout editor, isInEditMode is true and the font lookup is skipped.
        if (!isInEditMode) layout.setTypeface(ResourcesCompat.getFont(context, IntegerIds.textFieldFont))
        // This only assigns the saved state; the visible styling for it comes from the icon calls
        // below, which read state.
        state = componentAttributes.state
        setLeftIconDescription(componentAttributes.leftIconDescription)
        setRightIconDescription(componentAttributes.rightIconDescription)
        setClearIconDescription(componentAttributes.clearIconDescription)
        setShowPasswordIconDescription(componentAttributes.showPasswordIconDescription)
        setHidePasswordIconDescription(componentAttributes.hidePasswordIconDescription)
        setFieldContentDescription(componentAttributes.contentDescription)
        setSensitiveData(componentAttributes.sensitiveData)
        setSandboxMode(componentAttributes.sandboxMode)
        setFieldInputType(componentAttributes.inputType)
        setHintText(componentAttributes.hintText)
        setClearButtonEnabled(componentAttributes.enableClearButton)
        setTfcDisabledState(componentAttributes.tfcDisabled)
        requestFocusIf(componentAttributes.requestFocus)
        setIcon(componentAttributes.leftIconDrawable, ContextCompat.getColor(context, ColorRes.iconDefault))
        updateIcon(componentAttributes.rightIconDrawable, ContextCompat.getColor(context, ColorRes.iconDefault))
        setHelperText(componentAttributes.helperText)
        setTextValue(componentAttributes.text)
        setPlaceholder(componentAttributes.placeholderText)
        disableField()
    }

    /**
     * Redraws the configured right icon in the colour of the current state: SUCCESS gives
     * iconSuccess, ERROR gives iconError and any other state gives iconDefault. Because it goes
     * through updateIcon, rightIconDrawable is also passed to overrideDefaultIcon. Clicking the
     * error icon afterwards only focuses the field.
     */
    private fun refreshEndIcon() {
        layout.setErrorIconOnClickListener { requestFocus() }
        updateIcon(
            componentAttributes.rightIconDrawable, ContextCompat.getColor(
                context, when (state) {
                    ActionChooseOption.SUCCESS -> ColorRes.iconSuccess
                    ActionChooseOption.ERROR -> ColorRes.iconError
                    else -> ColorRes.iconDefault
                }
            )
        )
    }

    /**
     * Used only while state is ERROR, where the right icon is the layout's error icon. With focus
     * and some text it becomes the clear icon, and clicking it empties the field. Otherwise the
     * configured right icon comes back with its description.
     */
    private fun updateClearButtonTint() {
        // Both rows hold the same colour, so the tint is the same whether the icon is activated or
        // not. The same pattern appears in each tinting method below.
        val colorStateList = arrayOf(
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_activated)
        )
        if (layout.hasFocus() && getTextValue().isNotEmpty()) {
            val accentMagenta = ContextCompat.getColor(context, ColorRes.iconDefault)
            val textColor = intArrayOf(accentMagenta, accentMagenta)
            updateIconState(StringIds.clearIcon, accentMagenta)
            layout.setEndIconContentDescription(clearIconDescription)
            layout.setErrorIconTintList(ColorStateList(colorStateList, textColor))
            layout.setErrorIconOnClickListener { setTextValue("") }
        } else {
            val neutralGrey = ContextCompat.getColor(context, ColorRes.iconError)
            val textColor = intArrayOf(neutralGrey, neutralGrey)
            layout.setEndIconContentDescription(rightIconDescription)
            updateIconState(componentAttributes.rightIconDrawable, neutralGrey)
            layout.setErrorIconTintList(ColorStateList(colorStateList, textColor))
        }
    }

    /**
     * Registers a watcher and a focus listener that swap the end icon between the clear icon and
     * the right icon. Calling setClearButtonEnabled(false) later does not remove them.
     */
    private fun setupClearTextButton(editText: TextInputEditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Non-empty text shows the clear icon in DEFAULT and SUCCESS. In ERROR,
                // updateClearButtonTint decides, based on focus. In DISABLED, nothing changes.
                if (s != null && s.isNotEmpty()) {
                    when (state) {
                        ActionChooseOption.DEFAULT, ActionChooseOption.SUCCESS -> applyEndIcon(
                            StringIds.clearIcon, ContextCompat.getColor(
                                editText.context, ColorRes.iconDefault
                            )
                        )
                        ActionChooseOption.ERROR -> updateClearButtonTint()
                        else -> {}
                    }
                } else {
                    // Empty text restores the configured right icon, tinted green in SUCCESS.
                    // applyEndIcon hides the end icon when that drawable id is not positive.
                    when (state) {
                        ActionChooseOption.DEFAULT -> applyEndIcon(
                            componentAttributes.rightIconDrawable, ContextCompat.getColor(
                                editText.context, ColorRes.iconDefault
                            )
                        )
                        ActionChooseOption.SUCCESS -> applyEndIcon(
                            componentAttributes.rightIconDrawable, ContextCompat.getColor(
                                editText.context, ColorRes.iconSuccess
                            )
                        )
                        ActionChooseOption.ERROR -> updateClearButtonTint()
                        else -> {}
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The EditText holds a single focus listener, so updateIconState's password branch
        // replaces this one if it runs later.
        editText.onFocusChangeListener =
            View.OnFocusChangeListener { _: View, hasFocus: Boolean ->
                handleClearButtonFocus(
                    hasFocus, editText.text
                )
            }
    }

    /**
     * Writes straight to the error-icon child looked up by id; that child must exist in the
     * inflated layout.
     */
    private fun setErrorIconDescription(
        textInputLayout: TextInputLayout,
        errorIconDescription: CharSequence?
    ) {
        textInputLayout.findViewById<View>(ViewIds.text_field_error_icon)
            .contentDescription = errorIconDescription
    }

    /**
     * Redraws the field from passwordVisible without changing it. false sets inputType 1 or 128 =
     * 129, which masks the text; true sets 1 or 144 = 145, which shows it. In ERROR the icon goes
     * through the error-icon path in iconError colour; otherwise it becomes the end icon.
     */
    private fun togglePasswordVisibility() {
        if (!passwordVisible) {
            // Text class with password variation
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            if (state == ActionChooseOption.ERROR) {
                updateIconState(StringIds.passwordHiddenIcon, ContextCompat.getColor(context, ColorRes.iconError))
            } else {
                applyEndIcon(StringIds.passwordHiddenIcon, ContextCompat.getColor(context, ColorRes.iconDefault))
            }
            layout.setEndIconContentDescription(hidePasswordIconDescription)
        } else {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            if (state == ActionChooseOption.ERROR) {
                updateIconState(StringIds.passwordVisibleIcon, ContextCompat.getColor(context, ColorRes.iconError))
            } else {
                applyEndIcon(StringIds.passwordVisibleIcon, ContextCompat.getColor(context, ColorRes.iconDefault))
            }
            layout.setEndIconContentDescription(showPasswordIconDescription)
        }
        // Changing inputType can move the cursor, so it is put back after the last character.
        editText.text?.let { editText.setSelection(it.length) }
    }

    /**
     * Picks the end-icon drawable and tint from the input type and state. A null choice sets end
     * icon mode 0 (none); a drawable sets mode -1 (custom). Example: state SUCCESS with iconId 0
     * gives successIcon tinted iconSuccess, ignoring iconColor. State ERROR, or any unlisted
     * state, removes the end icon because the error icon is used there instead.
     */
    private fun applyEndIcon(iconId: Int, iconColor: Int) {
        val colorStateList = arrayOf(
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_activated)
        )
        val iconBitmap: Int?
        var textColor = intArrayOf(iconColor, iconColor)
        // Kotlin's infix or binds tighter than ==, so this compares inputType with 129. A password
        // field always shows the given icon, whatever the state.
        if (componentAttributes.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            iconBitmap = iconId
        } else {
            when (state) {
                ActionChooseOption.DEFAULT -> {
                    iconBitmap = if (iconId > 0) iconId else null
                }
                ActionChooseOption.SUCCESS -> {
                    if (iconId > 0) {
                        iconBitmap = iconId
                    } else {
                        iconBitmap = StringIds.successIcon
                        textColor = intArrayOf(
                            ContextCompat.getColor(context, ColorRes.iconSuccess), ContextCompat.getColor(
                                context, ColorRes.iconSuccess
                            )
                        )
                    }
                }
                // A disabled field keeps its positive icon but always uses the disabled tint,
                // overriding iconColor.
                ActionChooseOption.DISABLED -> {
                    iconBitmap = if (iconId > 0) iconId else null
                    textColor = intArrayOf(
                        ContextCompat.getColor(context, ColorRes.iconDisabled), ContextCompat.getColor(
                            context, ColorRes.iconDisabled
                        )
                    )
                }
                else -> iconBitmap = null
            }
        }
        if (iconBitmap != null) {
            layout.setEndIconMode(-1)
            layout.setEndIconDrawable(iconBitmap)
            layout.setEndIconTintList(
                ColorStateList(colorStateList, textColor)
            )
            layout.setEndIconContentDescription(rightIconDescription)
        } else {
            layout.setEndIconMode(0)
        }
        when {
            componentAttributes.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                layout.setEndIconOnClickListener { flipPasswordVisibility() }
            }
            componentAttributes.enableClearButton -> {
                if (editText.isFocused && getTextValue().isNotEmpty()) {
                    layout.setEndIconContentDescription(clearIconDescription)
                    layout.setEndIconOnClickListener {
                        setTextValue("")
                    }
                }
            }
        }
    }

    /**
     * Draws the right icon through the layout's error icon, which is the path used in ERROR state.
     * A non-positive iconId falls back to errorIcon, or for a focused password field to the icon
     * for its current visibility. For example, iconId 0 on a focused, masked password field gives
     * passwordHiddenIcon with the show-password description.
     */
    private fun updateIconState(
        iconId: Int, iconColor: Int
    ) {
        val isPasswordType =
            componentAttributes.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val colorStateList = arrayOf(
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_activated)
        )
        var description: String? = rightIconDescription
        var defaultIcon = StringIds.errorIcon
        if (isPasswordType && editText.isFocused) {
            if (!passwordVisible) {
                description = showPasswordIconDescription
                defaultIcon = StringIds.passwordHiddenIcon
            } else {
                description = hidePasswordIconDescription
                defaultIcon = StringIds.passwordVisibleIcon
            }
        }
        val icon = if (iconId <= 0) defaultIcon else iconId
        val textColor = intArrayOf(iconColor, iconColor)
        // Sets the end icon mode to -1 (custom) so the layout's end-icon slot is not left on a
        // built-in mode while the error icon is shown.
        layout.setEndIconMode(-1)
        layout.setErrorIconDrawable(icon)
        layout.setErrorIconTintList(ColorStateList(colorStateList, textColor))
        setErrorIconDescription(
            layout, when {
                // If no description was configured, the error icon gets the errorIconDescription
                // string resource, so it always has an accessibility label.
                description != null -> description
                else -> resources.getString(StringRes.errorIconDescription)
            }
        )
        // Click behaviour follows priority. The clear action, when enabled and the focused field
        // has text, wins over the password toggle. A plain field gets no click action at all.
        when {
            componentAttributes.enableClearButton && editText.isFocused && getTextValue().isNotEmpty() -> {
                setErrorIconDescription(layout, clearIconDescription)
                layout.setErrorIconOnClickListener { setTextValue("") }
            }
            isPasswordType -> {
                if (editText.isFocused) {
                    layout.setErrorIconOnClickListener {
                        requestFocus()
                        flipPasswordVisibility()
                    }
                }
                // Replaces any earlier focus listener. On each focus change while in ERROR it
                // redraws the icon, so the toggle appears or goes away with focus.
                editText.onFocusChangeListener =
                    View.OnFocusChangeListener { _: View?, _: Boolean ->
                        if (state == ActionChooseOption.ERROR) {
                            updateIconState(
                                componentAttributes.rightIconDrawable,
                                ContextCompat.getColor(context, ColorRes.iconError)
                            )
                        }
                    }
            }
            else -> {
                layout.setErrorIconOnClickListener(null)
            }
        }
    }

    /**
     * Focus gained on a clearable field shows the clear icon if there is text, and the state's
     * right icon if there is none. Focus gained on a field without a clear button changes nothing.
     * Focus lost always restores the right icon.
     */
    private fun handleClearButtonFocus(hasFocus: Boolean, edText: Editable?) {
        when {
            hasFocus -> {
                when {
                    componentAttributes.enableClearButton -> {
                        when {
                            edText == null || edText.isEmpty() -> {
                                refreshEndIcon()
                            }
                            else -> {
                                showClearIcon()
                            }
                        }
                    }
                }
            }
            else -> {
                refreshEndIcon()
            }
        }
    }

    /**
     * Passes false so the clear icon is not handed to overrideDefaultIcon.
     */
    private fun showClearIcon() {
        updateIconWithOverride(
            StringIds.clearIcon, ContextCompat.getColor(
                context, ColorRes.iconDefault
            ), false
        )
    }

    /**
     * The public entry point for setting the right icon. It always passes iconId to
     * overrideDefaultIcon before drawing.
     */
    fun updateIcon(
        iconId: Int, iconColor: Int
    ) = updateIconWithOverride(iconId, iconColor, true)

    /**
     * For a password field the given icon and colour are ignored, and the current visibility icon
     * is redrawn instead. Otherwise DEFAULT, SUCCESS and DISABLED use the end-icon path and ERROR
     * uses the error-icon path.
     */
    private fun updateIconWithOverride(
        iconId: Int, iconColor: Int, shouldOverrideDefaultIcon: Boolean
    ) {
        when {
            componentAttributes.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                togglePasswordVisibility()
            }
            else -> {
                if (shouldOverrideDefaultIcon) {
                    componentAttributes.overrideDefaultIcon(iconId)
                }
                when (state) {
                    ActionChooseOption.DEFAULT, ActionChooseOption.SUCCESS, ActionChooseOption.DISABLED -> applyEndIcon(
                        iconId, iconColor
                    )
                    ActionChooseOption.ERROR -> updateIconState(iconId, iconColor)
                    else -> {}
                }
            }
        }
    }

    // Sandbox mode: typing "success" or "error" previews the matching state
    private fun setupSandboxWatcher(textField: TextInputEditText) {
        // The watcher runs after every edit and does nothing when the text is empty.
        textField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                when {
                    s?.isNotEmpty()!! -> {
                        when {
                            // "success" is checked first, so text containing both words shows the
                            // success state. Text containing neither word returns an ERROR or
                            // SUCCESS field to DEFAULT.
                            s.contains("success") -> {
                                showSuccess()
                            }
                            s.contains("error") -> {
                                showErrorResource(StringRes.sandboxError)
                            }
                            else -> {
                                when (state) {
                                    ActionChooseOption.ERROR, ActionChooseOption.SUCCESS -> {
                                        resetToDefault()
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Rebuilds the visual state from a saved state name. showError ignores a null or empty
     * message, so an ERROR state saved with no text leaves the field unchanged. DISABLED takes
     * effect only when tfcDisabled is set.
     */
    private fun applyState(
        state: ActionChooseOption, errorTextValue: String? = null
    ) {
        when (state) {
            ActionChooseOption.DEFAULT -> {
                reset()
            }
            ActionChooseOption.SUCCESS -> {
                showSuccess()
            }
            ActionChooseOption.ERROR -> {
                showError(errorTextValue)
            }
            ActionChooseOption.DISABLED -> {
                disableField()
            }
            else -> {}
        }
    }

    /**
     * The flag is inverted before redrawing because togglePasswordVisibility renders whatever the
     * flag holds.
     */
    private fun flipPasswordVisibility() {
        this.passwordVisible = !passwordVisible
        togglePasswordVisibility()
    }

    /**
     * State is set to DEFAULT first, so the updateIcon call below takes the end-icon path. Turning
     * the error off removes the error text and the error icon together.
     */
    fun resetToDefault() {
        state = ActionChooseOption.DEFAULT
        layout.setBoxStrokeColor(ContextCompat.getColor(context, ColorRes.boxStrokeDefault))
        layout.setHintTextAppearance(StyleRes.hintDefault)
        layout.setHelperTextTextAppearance(StyleRes.helperDefault)
        layout.setErrorEnabled(false)
        layout.setEndIconContentDescription(rightIconDescription)
        updateIcon(
            componentAttributes.rightIconDrawable, ContextCompat.getColor(
                context, ColorRes.iconDefault
            )
        )
        setIcon(
            componentAttributes.leftIconDrawable, ContextCompat.getColor(
                context, ColorRes.iconDefault
            )
        )
    }

    fun setClearIconDescription(clearIconDescriptionValue: String?) {
        this.clearIconDescription = clearIconDescriptionValue
    }

    fun reset() = resetToDefault()

    /**
     * Applies protectSensitiveView or unprotectSensitiveView from ui.ext to the inner EditText.
     */
    fun setSensitiveData(sensitiveData: Boolean) = when {
        sensitiveData -> protectSensitiveView(editText)
        else -> unprotectSensitiveView(editText)
    }

    fun setTfcDisabled(disabled: Boolean) {
        this.tfcDisabled = disabled
    }

    /**
     * Runs only once per DISABLED state: it needs tfcDisabled and a state that is not yet
     * DISABLED. State is set before the icon calls so that applyEndIcon takes its DISABLED branch
     * with the disabled tint.
     */
    fun disableField() {
        if (tfcDisabled && state != ActionChooseOption.DISABLED) {
            state = ActionChooseOption.DISABLED
            val editTextField = editText
            editTextField.isFocusableInTouchMode = false
            editTextField.isClickable = false
            editTextField.isLongClickable = false
            editTextField.isEnabled = false
            textInputLayout.isEnabled = false
            textInputLayout.setBoxBackgroundColor(
                ContextCompat.getColor(context, ColorRes.boxBackgroundDisabled)
            )
            textInputLayout.setBoxStrokeColor(
                ContextCompat.getColor(context, ColorRes.boxStrokeDisabled)
            )
            updateIcon(
                componentAttributes.rightIconDrawable, ContextCompat.getColor(
                    context, ColorRes.iconDisabled
                )
            )
            setIcon(
                componentAttributes.leftIconDrawable, ContextCompat.getColor(
                    context, ColorRes.iconDisabled
                )
            )
        }
    }

    /**
     * Passing false leaves any listeners that are already registered in place.
     */
    fun setClearButtonEnabled(clearable: Boolean) {
        if (clearable) setupClearTextButton(editText)
    }

    /**
     * A resource that resolves to an empty string leaves the field unchanged.
     */
    fun showErrorResource(errorTextResource: Int) {
        val errorTextValue = context.getString(errorTextResource)
        if (errorTextValue.isNotEmpty()) {
            showError(context.getString(errorTextResource))
        }
    }

    /**
     * A null or empty message returns without changes, so this cannot clear an error. State is set
     * to ERROR before updateIconState because both the icon path and the focus listener it
     * installs check for ERROR.
     */
    fun showError(errorTextValue: String?) {
        if (!errorTextValue.isNullOrEmpty()) {
            state = ActionChooseOption.ERROR
            val colorStateList = arrayOf(
                intArrayOf(android.R.attr.state_activated),
                intArrayOf(-android.R.attr.state_activated)
            )
            val rippleColor = intArrayOf(
                ContextCompat.getColor(context, ColorRes.boxStrokeError),
                ContextCompat.getColor(context, ColorRes.boxStrokeError)
            )
            val boxColor = intArrayOf(
                ContextCompat.getColor(context, ColorRes.errorText),
                ContextCompat.getColor(context, ColorRes.errorText)
            )
            val endIconColor = intArrayOf(
                ContextCompat.getColor(context, ColorRes.iconError),
                ContextCompat.getColor(context, ColorRes.iconError)
            )
            textInputLayout.setBoxStrokeColorStateList(ColorStateList(colorStateList, rippleColor))
            textInputLayout.setErrorTextColor(ColorStateList(colorStateList, boxColor))
            textInputLayout.setError(errorTextValue)
            updateIconState(
                componentAttributes.rightIconDrawable, ContextCompat.getColor(
                    context, ColorRes.iconError
                )
            )
            textInputLayout.setErrorIconTintList(ColorStateList(colorStateList, endIconColor))
            setIcon(componentAttributes.leftIconDrawable, ContextCompat.getColor(context, ColorRes.iconError))
            // Adds top padding from textTopPadding, with zero on the other sides, to the error
            // text child; the safe call skips layouts that have no such child.
            findViewById<AppCompatTextView>(ViewIds.text_field_error_text)?.setPadding(
                RESET_PADDING, resources.getDimension(DimenRes.textTopPadding).toInt(), RESET_PADDING, RESET_PADDING
            )
        }
    }

    /**
     * Blank or null text leaves any existing helper text as it is.
     */
    fun setHelperText(helperText: CharSequence?) {
        if (!helperText.isNullOrBlank()) {
            layout.setHelperTextEnabled(true)
            layout.setHelperText(helperText)
            findViewById<AppCompatTextView>(ViewIds.text_field_helper_text).setPadding(
                RESET_PADDING, resources.getDimension(DimenRes.textTopPadding).toInt(), RESET_PADDING, RESET_PADDING
            )
        }
    }

    fun setHidePasswordIconDescription(hidePasswordIconDescriptionValue: String?) {
        this.hidePasswordIconDescription = hidePasswordIconDescriptionValue
    }

    /**
     * Always resets the hint style to the default appearance, including in the SUCCESS state.
     */
    fun setHintText(hintText: String?) {
        layout.setHint(hintText)
        layout.setHintTextAppearance(StyleRes.hintDefault)
    }

    fun setFieldInputType(inputTypeId: Int) {
        editText.inputType = inputTypeId
    }

    fun setLeftIconDescription(leftIconDescriptionValue: String?) {
        layout.setStartIconContentDescription(leftIconDescriptionValue)
    }

    /**
     * A non-positive id leaves the start icon unchanged. mutate gives the wrapped drawable its own
     * state, so the tint does not spread to other users of the same resource, and the !! throws if
     * the resource is not a loadable vector.
     */
    fun setIcon(iconResourceId: Int, iconColor: Int) {
        if (iconResourceId > 0) {
            val vectorIcon = DrawableCompat.wrap(
                VectorDrawableCompat.create(
                    context.resources, iconResourceId, context.theme
                )!!
            ).mutate()
            val colorStateList = arrayOf(
                intArrayOf(android.R.attr.state_activated),
                intArrayOf(-android.R.attr.state_activated)
            )
            val textColor = intArrayOf(iconColor, iconColor)
            layout.setStartIconDrawable(vectorIcon)
            layout.setStartIconTintList(
                ColorStateList(colorStateList, textColor)
            )
        }
    }

    fun setPlaceholder(placeHolderText: String?) {
        layout.setPlaceholderText(placeHolderText)
    }

    fun requestFocusIf(requestFocus: Boolean) {
        if (requestFocus) editText.requestFocus()
    }

    /**
     * Together with the override below, this stops child views from saving or restoring their own
     * state; the text and styling travel only in this view's bundle.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>?) {
        dispatchFreezeSelfOnly(container)
    }

    /**
     * Besides storing the value for the icon helpers, this labels the end icon right away.
     */
    fun setRightIconDescription(rightContentDescription: String?) {
        rightIconDescription = rightContentDescription
        layout.setEndIconContentDescription(rightContentDescription)
    }

    fun setSandboxMode(sandboxMode: Boolean) {
        if (sandboxMode) setupSandboxWatcher(editText)
    }

    /**
     * The text is restored first so that the watchers and icon logic see it. The saved state is
     * then replayed with its error text, and last the nested super state is handed to the parent.
     * valueOf throws if the stored name is not a constant of ActionChooseOption.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            setTextValue(state.getString(KEY_TEXT))
            state.getString(KEY_STATE)?.let {
                applyState(ActionChooseOption.valueOf(it), state.getString(KEY_ERROR))
            }
            super.onRestoreInstanceState(state.getParcelable(KEY_SUPER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * The bundle holds the parent's state, the text, the layout's error rendered as a string, and
     * the state's enum name that onRestoreInstanceState feeds back through valueOf.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
        bundle.putString(KEY_TEXT, getTextValue())
        bundle.putString(KEY_ERROR, textInputLayout.error.toString())
        bundle.putString(KEY_STATE, state.name)
        return bundle
    }

    fun setShowPasswordIconDescription(showPasswordIconDescriptionValue: String?) {
        this.showPasswordIconDescription = showPasswordIconDescriptionValue
    }

    /**
     * State is set before applyEndIcon so that a non-positive right icon falls back to successIcon
     * in the success colour.
     */
    fun showSuccess() {
        state = ActionChooseOption.SUCCESS
        layout.setErrorEnabled(false)
        layout.setBoxStrokeColor(
            ContextCompat.getColor(context, ColorRes.boxStrokeSuccess)
        )
        layout.setHintTextAppearance(StyleRes.hintSuccess)
        layout.setHelperTextTextAppearance(StyleRes.helperSuccess)
        applyEndIcon(
            componentAttributes.rightIconDrawable, ContextCompat.getColor(
                context, ColorRes.iconSuccess
            )
        )
        setIcon(
            componentAttributes.leftIconDrawable, ContextCompat.getColor(
                context, ColorRes.iconSuccess
            )
        )
    }

    /**
     * Each call installs a new delegate, replacing the previous one together with its description.
     */
    fun setFieldContentDescription(inputFieldContentDescription: String?) {
        layout.setTextInputAccessibilityDelegate(
            TextFieldAccessibilityDelegate(
                layout, inputFieldContentDescription
            )
        )
    }

    /**
     * The editText parameter is a String: a fixed description that, when non-empty, is announced
     * in place of the typed text.
     */
    class TextFieldAccessibilityDelegate(val textInputLayout: TextInputLayout, val editText: String?) :
        TextInputLayout.AccessibilityDelegate(textInputLayout) {

        /**
         * The announced text is the description or the field text; if neither exists, the hint is
         * used. Example: a null description, an empty field and a hint of Email give text Email
         * with showingHintText true. Any error text marks the node invalid.
         */
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            val fieldText: CharSequence? = textInputLayout.editText?.text
            var inputText = fieldText
            if (editText?.isNotEmpty() == true) inputText = editText
            val hintText: CharSequence? = textInputLayout.hint
            val errorText: CharSequence? = textInputLayout.error
            val inputTextEmpty = TextUtils.isEmpty(inputText)
            val hintTextEmpty = TextUtils.isEmpty(hintText)
            val errorTextEmpty = TextUtils.isEmpty(errorText)

            when {
                !inputTextEmpty -> {
                    info.setText(inputText)
                }
                !hintTextEmpty -> {
                    info.setText(hintText)
                }
            }

            if (!hintTextEmpty) {
                info.setHintText(hintText)
                info.setShowingHintText(inputTextEmpty && !hintTextEmpty)
            }

            if (!errorTextEmpty) {
                info.setError(errorText)
                info.setContentInvalid(true)
            }
        }
    }

    fun getEditTextField(): TextInputEditText = editText

    fun getTextValue(): String = getEditableText().toString()

    fun setTextValue(textValue: String?) {
        editText.setText(textValue)
        editText.text?.let { editText.setSelection(it.length) }
    }

    fun getEditableText(): Editable? = editText.text

    fun setTfcDisabledState(disabled: Boolean) {
        this.tfcDisabled = disabled
    }

    /**
     * Looked up with findViewById on every access, so it is only usable after inflateLayout has
     * run.
     */
    val editText: TextInputEditText
        get() = findViewById(ViewIds.text_field_edit_text)

    val layout: TextInputLayout
        get() = findViewById(ViewIds.text_field_layout)

    /**
     * Resolves the same view id as layout, so both properties return the same TextInputLayout.
     */
    val textInputLayout: TextInputLayout
        get() = findViewById(ViewIds.text_field_layout)

    /**
     * The four string keys name the bundle entries written by onSaveInstanceState and read back by
     * onRestoreInstanceState. RESET_PADDING is the zero padding used on the left, right and bottom
     * of the helper and error texts.
     */
    companion object {
        private const val RESET_PADDING = 0
        private const val KEY_SUPER_STATE = "superState"
        private const val KEY_TEXT = "textValue"
        private const val KEY_STATE = "state"
        private const val KEY_ERROR = "errorTextValue"
    }
}
