/*
 * Reads a text field's styled attributes into properties that callers can read but only this class
 * can set. The init block makes a single pass over the typed array and fills all nineteen
 * properties. Each read uses the same fallback as the property's declared value, so the result is
 * the same whether an attribute is left out or the read never happens. After construction, the
 * only change possible is overrideDefaultIcon, which replaces rightIconDrawable.
 */
package model

import analytics.AttrIds
import android.content.res.TypedArray
import android.text.InputType
import resources.Styleables

/**
 * The styled attributes of a text field, read once at construction. The typed array is recycled
 * before the constructor returns. Icons are drawable resource ids, 0 for none.
 */
class ActionDismiss(private val attrsTypedArray: TypedArray) {

    /**
     * The declared values repeat the fallbacks used in init, so a property keeps its declared
     * value when the attribute is absent.
     */
    var alternateLayout: Boolean = false
        private set
    var state: ActionChooseOption = ActionChooseOption.DEFAULT
        private set
    var leftIconDescription: String? = null
        private set
    var rightIconDescription: String? = null
        private set
    var clearIconDescription: String? = null
        private set
    var showPasswordIconDescription: String? = null
        private set
    var hidePasswordIconDescription: String? = null
        private set
    var contentDescription: String? = null
        private set
    var sensitiveData: Boolean = false
        private set
    var sandboxMode: Boolean = false
        private set
    /**
     * InputType flag bits as stored in the attribute, with TYPE_CLASS_TEXT when the attribute is
     * unset.
     */
    var inputType: Int = InputType.TYPE_CLASS_TEXT
        private set
    var hintText: String? = null
        private set
    var enableClearButton: Boolean = false
        private set
    var tfcDisabled: Boolean = false
        private set
    var requestFocus: Boolean = false
        private set
    var leftIconDrawable: Int = 0
        private set
    var rightIconDrawable: Int = 0
        private set
    var helperText: String? = null
        private set
    var text: String? = null
        private set
    var placeholderText: String? = null
        private set

    init {
        // The finally block recycles the array even when a getter throws; the exception then
        // leaves the constructor, so no half-filled object escapes.
        try {
            alternateLayout = attrsTypedArray.getBoolean(Styleables.OttoTextField_textFieldAlternateLayout, false)
            // The attribute holds the ordinal; an unknown one falls back to DEFAULT.
            state = ActionChooseOption.values().getOrElse(
                attrsTypedArray.getInt(AttrIds.state, ActionChooseOption.DEFAULT.ordinal)
            ) { ActionChooseOption.DEFAULT }
            leftIconDescription = attrsTypedArray.getString(Styleables.OttoTextField_textFieldLeftIconDescription)
            rightIconDescription = attrsTypedArray.getString(Styleables.OttoTextField_textFieldRightIconDescription)
            clearIconDescription = attrsTypedArray.getString(Styleables.OttoTextField_textFieldClearIconDescription)
            showPasswordIconDescription = attrsTypedArray.getString(Styleables.OttoTextField_textFieldShowPasswordIconDescription)
            hidePasswordIconDescription = attrsTypedArray.getString(Styleables.OttoTextField_textFieldHidePasswordIconDescription)
            // Description, hint, clearable, leading icon, icon and text are read at AttrIds
            // indices rather than OttoTextField ones, so the typed array must cover both sets of
            // indices.
            contentDescription = attrsTypedArray.getString(AttrIds.description)
            sensitiveData = attrsTypedArray.getBoolean(Styleables.OttoTextField_textFieldSensitiveData, false)
            sandboxMode = attrsTypedArray.getBoolean(Styleables.OttoTextField_textFieldSandboxMode, false)
            inputType = attrsTypedArray.getInt(Styleables.OttoTextField_textFieldInputType, InputType.TYPE_CLASS_TEXT)
            hintText = attrsTypedArray.getString(AttrIds.hint)
            enableClearButton = attrsTypedArray.getBoolean(AttrIds.clearable, false)
            tfcDisabled = attrsTypedArray.getBoolean(Styleables.OttoTextField_textFieldDisabled, false)
            requestFocus = attrsTypedArray.getBoolean(Styleables.OttoTextField_textFieldRequestFocus, false)
            // The leading icon feeds the left drawable and the plain icon feeds the right, or end,
            // drawable.
            leftIconDrawable = attrsTypedArray.getResourceId(AttrIds.leadingIcon, 0)
            rightIconDrawable = attrsTypedArray.getResourceId(AttrIds.icon, 0)
            helperText = attrsTypedArray.getString(Styleables.OttoTextField_textFieldHelperText)
            text = attrsTypedArray.getString(AttrIds.text)
            placeholderText = attrsTypedArray.getString(Styleables.OttoTextField_textFieldPlaceholderText)
        } finally {
            attrsTypedArray.recycle()
        }
    }

    /**
     * Makes [iconId] the end icon the field draws from now on, in place of the one from the
     * attributes.
     */
    fun overrideDefaultIcon(iconId: Int) {
        // Only the stored id changes; the recycled array is not touched, so this is safe to call
        // any time after construction.
        rightIconDrawable = iconId
    }
}
