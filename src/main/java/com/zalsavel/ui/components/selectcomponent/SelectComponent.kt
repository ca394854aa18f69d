/*
 * A dropdown-style field built on a Material TextInputLayout that opens a SelectDialog instead of
 * accepting typed text. Construction reads the OttoSelect XML attributes, inflates one of two
 * layouts, then sets font, hint, end icon, label, disabled state and accessibility actions. A
 * touch or either accessibility action focuses the text view and shows the dialog. The overridden
 * listener callbacks write the chosen option names back through setDisplayText. A private
 * ViewState2 value tracks the current appearance, and losing focus resets it to DEFAULT.
 */
package com.zalsavel.ui.components.selectcomponent

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.textfield.TextInputLayout
import ui.callback.i0_2
import ui.R
import ui.ext.findActivity
import ui.select2.SelectComponentAdapter
import ui.select2.SelectDialog

class SelectComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SelectComponentAdapter.SingleItemListener, SelectDialog.OptionSelectedListener, SelectDialog.MultiSelectListener {

    /**
     * showDialog does nothing while this is null.
     */
    private var dialog: SelectDialog? = null

    /**
     * Opens the select dialog; invoked by the accessibility actions.
     */
    private var onOpenDialog: () -> Unit = { focusAndShowDialog() }

    /**
     * Only readable during construction: the init block recycles it after initViews, so any later
     * read of these attributes would fail.
     */
    @SuppressLint("CustomViewStyleable")
    private var styledAttributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoSelect)
    private val textView: AutoCompleteTextView
    private val inputLayout: TextInputLayout

    private var disabled = false
    private var autoFocus = false

    /**
     * Must be known before inflation, which is why readAttributes runs before inflateLayout.
     */
    private var useAltLayout = false

    private var label: String? = null
    private var hint: String? = null
    /**
     * getResourceId returns 0 when the attribute is absent, so this ends up 0 rather than null.
     */
    private var hintResId: Int? = null

    private var iconResId: Int? = null
    /**
     * End icon drawable shared by every state; readAttributes always sets it to the blue down
     * arrow, and only its tint changes between states.
     */
    @DrawableRes
    private var iconRes = 0

    /**
     * Set to DEFAULT, POPULATED or DISABLED by the methods below; applyDisabledState checks it to
     * avoid re-applying.
     */
    private var state = ViewState2.DEFAULT
    private var mode = SelectMode.SINGLE
    private var multiSelect = false

    private var contentDescription: String? = null
    private var errorText: String? = null
    private var helperText: String? = null


    /**
     * Visual states of the field, each carrying a lowercase string label.
     */
    enum class ViewState2(@JvmField val label: String) {

        DEFAULT("default"),
        POPULATED("populated"),
        ACTIVE("active"),
        ERROR("error"),
        DISABLED("disabled");

    }

    /**
     * Order matters: attributes decide which layout to inflate, the views exist only after
     * inflation, and styledAttributes is recycled last because readAttributes has already copied
     * everything initViews needs.
     */
    init {
        readAttributes()
        inflateLayout(context)
        textView = findViewById(R.id.select_button_textview)
        inputLayout = findViewById(R.id.select_button)

        initViews(context)
        styledAttributes.recycle()
    }

    /**
     * Mirrors clearSelection except that it records POPULATED; both re-apply the normal icon tint.
     */
    private fun setPopulatedState() {
        inputLayout.Q0(null)
        setIconWithTint(iconRes, ContextCompat.getColor(context, R.color.select_icon_tint))
        state = ViewState2.POPULATED
    }

    private fun inflateLayout(context: Context) {
        when (useAltLayout) {
            true -> inflate(context, R.layout.select_component_alt, this)
            false -> inflate(context, R.layout.select_component, this)
        }
    }

    /**
     * Both actions use contentDescription as their label and consume the event by returning true
     * after opening the dialog.
     */
    private fun attachIconListeners() {
        ViewCompat.replaceAccessibilityAction(
            textView, i0_2.a_2.i, contentDescription
        ) { _, _ ->
            onOpenDialog()
            true
        }

        ViewCompat.replaceAccessibilityAction(
            textView, i0_2.a_2.j, contentDescription
        ) { _, _ ->
            onOpenDialog()
            true
        }
    }

    private fun readAttributes() {
        // The enum attribute is mapped by ordinal, so 0 is SINGLE, 1 SINGLE_RADIOBUTTON and 2
        // MULTI; a value outside 0..2 throws during construction.
        mode = SelectMode.values()[styledAttributes.getInt(R.styleable.OttoSelect_selectMode, 0)]
        multiSelect = mode == SelectMode.MULTI
        useAltLayout = styledAttributes.getBoolean(R.styleable.OttoSelect_selectUseAltLayout, false)
        disabled = styledAttributes.getBoolean(R.styleable.OttoSelect_selectDisabled, false)
        autoFocus = styledAttributes.getBoolean(R.styleable.OttoSelect_selectAutoFocus, false)
        label = styledAttributes.getString(R.styleable.OttoSelect_selectLabel)
        hint = styledAttributes.getString(R.styleable.OttoSelect_selectHint)
        // The hint attribute is read twice, once as text and once as a resource id.
        hintResId = styledAttributes.getResourceId(R.styleable.OttoSelect_selectHint, 0)
        iconResId = styledAttributes.getResourceId(R.styleable.OttoSelect_selectIcon, 0)
        iconRes = R.drawable.ic_arrow_down_blue_24dp
        contentDescription = styledAttributes.getString(R.styleable.OttoSelect_selectContentDescription)
        errorText = styledAttributes.getString(R.styleable.OttoSelect_selectErrorText)
        helperText = styledAttributes.getString(R.styleable.OttoSelect_selectHelperText)
    }

    private fun initViews(context: Context) {
        inputLayout.C1(ResourcesCompat.getFont(context, R.font.select_font))
        textView.typeface = ResourcesCompat.getFont(context, R.font.select_font)
        inputLayout.d1(hint)
        inputLayout.setLabelFor(textView.id)
        inputLayout.g1(R.style.Widget_Mapp_Select)
        setIconWithTint(iconRes, ContextCompat.getColor(context, R.color.select_icon_tint))

        // With no cursor and input type 0 the field cannot be typed into; it only shows text set
        // by setDisplayText.
        textView.isCursorVisible = false
        textView.inputType = 0
        textView.setFocusListener()
        textView.setOnTouchOpenSelectListener()

        // Focus is requested before the content description and label are applied, still within
        // construction.
        if (autoFocus) textView.requestFocus()
        setContentDescriptionText(contentDescription)

        applyLabel()
        applyDisabledState()

        attachIconListeners()
    }


    /**
     * Shows the dialog only when the context resolves to an activity, a dialog has been assigned
     * and it is not already added, so repeated taps do not stack copies under the "dialog" tag.
     */
    private fun showDialog() {
        context.findActivity()?.let {
            it.supportFragmentManager?.apply {
                dialog?.let {
                    if (!it.isAdded) {
                        i0()
                        it.show(this, "dialog")
                    }
                }
            }
        }
    }

    /**
     * Focus comes first so the field is focused while the dialog opens.
     */
    private fun focusAndShowDialog() {
        textView.requestFocus()
        showDialog()
    }

    private fun applyIcon(iconResId: Int?) {
        // Only SINGLE mode shows an option icon; SINGLE_RADIOBUTTON, MULTI and options without an
        // icon pass null to the layout.
        val icon = if (iconResId != null && mode == SelectMode.SINGLE) {
            val drawable: Drawable = DrawableCompat.wrap(
                VectorDrawableCompat.create(context.resources, iconResId, context.theme)!!
            ).mutate()
            (drawable.mutate() as VectorDrawableCompat)
                .setTint(ResourcesCompat.getColor(resources, R.color.select_icon_tint, context.theme))
            drawable
        } else {
            null
        }
        inputLayout.v1(icon)
    }

    /**
     * On focus loss the state returns to DEFAULT and the icon tint is reset; the displayed text is
     * left as it is.
     */
    private fun AutoCompleteTextView.setFocusListener() {
        setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                clearSelection()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun AutoCompleteTextView.setOnTouchOpenSelectListener() {
        // Only ACTION_DOWN is consumed, calling performClick for accessibility and then opening
        // the dialog; all other events return false and go on to default handling.
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                performClick()
                focusAndShowDialog()
                true
            } else {
                false
            }
        }
    }

    /**
     * Sets the content description of the input layout.
     */
    fun setContentDescriptionText(contentDescription: String?) {
        inputLayout.contentDescription = contentDescription
    }

    /**
     * Shows the given text and switches to the populated state.
     */
    fun setDisplayText(text: String) {
        // The populated state is set before the text, so an empty string still counts as
        // POPULATED.
        setPopulatedState()
        textView.setText(text)
    }

    /**
     * Shows the name and icon of the selected option.
     */
    override fun onOptionSelected(option: SelectOption, position: Int) {
        setDisplayText(option.name)

        applyIcon(option.iconResId)
    }

    /**
     * Shows the name and icon of the chosen option.
     */
    override fun onOptionChosen(option: SelectOption, position: Int) {
        setDisplayText(option.name)
        applyIcon(option.iconResId)
    }

    /**
     * Sets the display text.
     */
    override fun onSelectedOptionsChanged(selectedOptions: List<SelectOption>) {
        // joinToString uses ", " as separator, so options named "A" and "B" display "A, B"; an
        // empty list displays an empty string.
        val text = selectedOptions.joinToString(transform = { it.name })
        setDisplayText(text)
    }

    /**
     * Resets the view to its default state.
     */
    fun clearSelection() {
        // Does not clear the text; it only restores the default icon tint and state.
        inputLayout.Q0(null)
        setIconWithTint(iconRes, ContextCompat.getColor(context, R.color.select_icon_tint))
        state = ViewState2.DEFAULT
    }

    override fun onSelectionChanged(selectedOptions: List<SelectOption>) {
        val text = selectedOptions.joinToString(transform = { it.name })
        setDisplayText(text)
    }

    /**
     * Applies disabled state. This can only be set when the view is created and won't work if set
     * after the view has been created.
     */
    fun applyDisabledState() {
        // Runs at most once: disabled comes only from XML attributes, and once state is DISABLED
        // repeat calls do nothing.
        if (disabled && state != ViewState2.DISABLED) {
            inputLayout.e1(false)
            textView.isFocusableInTouchMode = false
            textView.isClickable = false
            textView.isLongClickable = false
            textView.isEnabled = false
            inputLayout.s0(ContextCompat.getColor(context, R.color.select_disabled_primary))
            inputLayout.v0(ContextCompat.getColor(context, R.color.select_disabled_secondary))
            setIconWithTint(iconRes, ContextCompat.getColor(context, R.color.select_icon_tint_disabled))
            state = ViewState2.DISABLED
        }
    }

    /**
     * Applies the text label
     */
    fun applyLabel() {
        label?.let {
            // A null or blank label leaves the layout's label untouched.
            if (!it.isBlank()) {
                inputLayout.b1(true)
                inputLayout.Z0(it)
                // Adds top padding to the label view in the inflated layout; that view must exist
                // in whichever layout was inflated.
                findViewById<AppCompatTextView>(R.id.select_label)
                    .setPadding(0, resources.getDimension(R.dimen.select_label_padding_top).toInt(), 0, 0)
            }
        }
    }


    /**
     * Sets the end icon and its tint color.
     */
    fun setIconWithTint(drawable: Int, tintColor: Int) {
        // 0 means no resource, so nothing is changed.
        if (drawable > 0) {
            val vectorDrawableCompat = VectorDrawableCompat.create(context.resources, drawable, context.theme)
            val selectIcon: Drawable = DrawableCompat.wrap(vectorDrawableCompat!!).mutate()
            // Activated and not-activated states get the same color, so the tint does not change
            // when the field is activated.
            val listStates = arrayOf(
                intArrayOf(android.R.attr.state_activated),
                intArrayOf(-android.R.attr.state_activated)
            )
            val listColors = intArrayOf(tintColor, tintColor)
            val colorStateList = ColorStateList(listStates, listColors)
            inputLayout.L0(TextInputLayout.END_ICON_CUSTOM)
            inputLayout.K0(selectIcon)
            inputLayout.O0(colorStateList)
            // The wrapped drawable is mutated first, so this tint does not leak to other uses of
            // the same vector resource.
            DrawableCompat.setTint(selectIcon, tintColor)
        }
    }

    /**
     * Mapped from the selectMode attribute by ordinal, so reordering these constants changes what
     * existing XML values mean.
     */
    enum class SelectMode { SINGLE, SINGLE_RADIOBUTTON, MULTI }

    companion object

}
