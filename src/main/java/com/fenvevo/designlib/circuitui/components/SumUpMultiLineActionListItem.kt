/*
 * A ConstraintLayout list row that inflates its own layout, applies its XML attributes once in
 * init, and then exposes setters for the title, description, label, icons, status line, divider
 * and a leading checkbox or image. Child views are looked up by id only on first use, so every
 * access depends on the inflate call at the top of init. The stored leadingType decides which view
 * getLeadingView returns, so setChecked, isChecked and showLeadingView behave differently in image
 * and checkbox mode. The description setter and the status line setter both end by recomputing the
 * separator that sits between those two pieces of second-line text.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.imageview.ShapeableImageView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle

/**
 * The multi-line action list item component.
 */
class SumUpMultiLineActionListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each view is resolved on first access, which can only succeed after init has inflated the
     * layout. NONE means the cached lookup is not synchronized, so these properties should only be
     * touched from the thread that builds the view.
     */
    val iconView by lazy(LazyThreadSafetyMode.NONE) { findViewById<ShapeableImageView>(R.id.item_icon) }

    // view

    val checkbox by lazy(LazyThreadSafetyMode.NONE) { findViewById<MaterialCheckBox>(R.id.item_checkbox) }
    private val titleView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.item_title) }
    private val descriptionView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.item_description) }
    val labelView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.item_label) }
    val secondaryImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<AppCompatImageView>(R.id.secondary_image)
    }
    private val statusLine by lazy(LazyThreadSafetyMode.NONE) { findViewById<SumUpStatusLine>(R.id.status_line) }
    private val divider by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.divider) }
    private val secondLineContentSeparator by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.second_line_content_separator) }

    /**
     * Sets listener for check change events of leading checkbox
     */
    var onCheckBoxChange: ((Boolean) -> Unit) = { }
        set(value) {
            field = value
            // Each assignment replaces the checkbox's previous listener. The initial empty lambda
            // is set directly on the field without running this setter, so no checkbox listener is
            // installed until the first assignment.
            checkbox.setOnCheckedChangeListener { _, isChecked -> value.invoke(isChecked) }
        }
    /**
     * Stays IMAGE unless the sumupLeadingType attribute or the public setLeadingType changes it.
     * getLeadingView reads it on every call.
     */
    private var leadingType: LeadingType = LeadingType.IMAGE

    init {
        // This must run before any lazy view property is read, because their findViewById lookups
        // need the inflated children.
        inflate(context, R.layout.sumup_multi_line_action_list_item, this)
        // A defStyleRes of 0 means only the XML attributes, the defStyleAttr theme attribute and
        // the theme supply values.
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SumUpMultiLineActionListItem,
            defStyleAttr,
            0,
        )

        try {
            // The description is read from its attribute right after this, and setDescription also
            // refreshes the separator. setupStatusLine runs later and refreshes the separator
            // again once both texts are known.
            setMultiline(attributes.getBoolean(R.styleable.SumUpMultiLineActionListItem_sumupMultilineDescription, false))
            setTitle(attributes.getString(R.styleable.SumUpMultiLineActionListItem_sumupTitle))
            setDescription(attributes.getString(R.styleable.SumUpMultiLineActionListItem_sumupDescription))
            setLeadingType(attributes)
            setLabel(attributes.getString(R.styleable.SumUpMultiLineActionListItem_sumupLabel))
            setupStatusLine(attributes)
            setBackgroundResource(R.drawable.sumup_list_item_background)
        } finally {
            // Recycling in finally returns the TypedArray even if one of the setters above throws.
            attributes.recycle()
        }

        // Makes the row clickable and focusable by default. In checkbox mode,
        // showLeadingView(false) turns this off again.
        enable(true)
        // Setting a background drawable can apply that drawable's own padding to the view, so the
        // padding is reset to zero afterwards.
        setPadding(0, 0, 0, 0)
    }

    private fun enable(enable: Boolean) {
        isClickable = enable
        isFocusable = enable
    }

    private fun getLeadingView(): View {
        return when (leadingType) {
            LeadingType.IMAGE -> iconView
            LeadingType.CHECKBOX -> checkbox
        }
    }

    /**
     * Sets the checked state of the checkbox.
     */
    fun setChecked(isChecked: Boolean) {
        // In IMAGE mode this call does nothing, because the leading view is the icon.
        val view = getLeadingView()
        if (view is MaterialCheckBox) {
            view.isChecked = isChecked
        }
    }

    /**
     * Returns the checked state of the checkbox.
     */
    fun isChecked(): Boolean? {
        // Returns null in IMAGE mode even though the checkbox view still exists in the layout, so
        // callers can tell that there is no checkbox state.
        val view = getLeadingView()
        return if (view is MaterialCheckBox) {
            view.isChecked
        } else {
            null
        }
    }

    /**
     * Sets the description text.
     */
    fun setDescription(description: CharSequence?) {
        descriptionView.text = description
        // Only null hides the description, so an empty string keeps the view visible. The
        // separator is then recomputed against the status line text.
        descriptionView.isVisible = description != null
        updateSecondLineContentSeparatorVisibility()
    }

    /**
     * Attaches the start of the divider either to the start of this layout
     * or to the end of the start free space.
     */
    fun setDividerLast(isVisible: Boolean) {
        // Clones the current constraints of all children, replaces only the divider's start anchor
        // and writes the set back. true stretches the divider to the parent's start; false starts
        // it after start_free_space.
        ConstraintSet().apply {
            clone(this@SumUpMultiLineActionListItem)
            clear(R.id.divider, ConstraintSet.START)
            if (isVisible) {
                connect(R.id.divider, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            } else {
                connect(R.id.divider, ConstraintSet.START, R.id.start_free_space, ConstraintSet.END)
            }
        }.applyTo(this)
    }

    /**
     * Allows to manually set visibility of divider
     */
    fun setDividerVisibility(showDivider: Boolean) {
        // INVISIBLE keeps the divider's space, so toggling it does not change the row height.
        divider.isInvisible = !showDivider
    }

    /**
     * Sets the icon drawable resource.
     */
    fun setIcon(res: Int) {
        iconView.setImageResource(res)
        // A resource id of 0 means no image, and the icon is hidden.
        iconView.isVisible = res != 0
    }

    /**
     * Sets the label text.
     */
    fun setLabel(label: CharSequence?) {
        labelView.text = label
        labelView.isVisible = label != null
    }

    /**
     * Sets up if the description should have constrained height
     * or should grow to fit the whole content.
     *
     * @param isMultiline [Boolean]. If true, height will adjust automatically
     */
    fun setMultiline(isMultiline: Boolean) {
        if (isMultiline) {
            // Only true changes anything. Passing false leaves the current height, line limit and
            // ellipsizing as they are.
            descriptionView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            descriptionView.maxLines = Int.MAX_VALUE
            descriptionView.ellipsize = null
            descriptionView.requestLayout()
        }
    }

    /**
     * Sets the secondary image resource
     */
    fun setSecondaryImage(res: Int) {
        secondaryImageView.setImageResource(res)
        if (res == 0) {
            secondaryImageView.visibility = GONE
        } else {
            secondaryImageView.visibility = VISIBLE
        }
    }

    /**
     * Sets the icon drawable
     */
    fun setIcon(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
        iconView.isVisible = drawable != null
    }

    /**
     * Sets the secondary image drawable
     */
    fun setSecondaryImage(drawable: Drawable?) {
        secondaryImageView.setImageDrawable(drawable)
        if (drawable == null) {
            secondaryImageView.visibility = GONE
        } else {
            secondaryImageView.visibility = VISIBLE
        }
    }

    /**
     * Sets the title text.
     */
    fun setTitle(title: CharSequence?) {
        // Unlike the description and label, the title is never hidden, so a null title leaves an
        // empty visible view.
        titleView.text = title
    }

    /**
     * Shows or hides the leading component, ex. a checkbox, or an icon
     */
    fun showLeadingView(show: Boolean) {
        when (leadingType) {
            // In checkbox mode a row click toggles the checkbox, so hiding the checkbox also makes
            // the row non-clickable and non-focusable.
            LeadingType.CHECKBOX -> enable(show)
            LeadingType.IMAGE -> {
                // no additional actions required
            }
        }
        getLeadingView().isVisible = show
    }

    private fun setLeadingType(attributes: TypedArray) {
        // A missing attribute reads as IMAGE, and LeadingType.create also maps any unknown value
        // to IMAGE.
        val attributeValue = attributes.getInt(
            R.styleable.SumUpMultiLineActionListItem_sumupLeadingType,
            LeadingType.IMAGE.attributeValue,
        )
        leadingType = LeadingType.create(attributeValue)
        when (leadingType) {
            // The icon, icon size and secondary image attributes are applied only in image mode.
            // In checkbox mode those views keep their layout defaults.
            LeadingType.IMAGE -> setUpLeadingIcon(attributes)
            LeadingType.CHECKBOX -> setUpLeadingCheckbox()
        }
    }

    private fun setUpLeadingCheckbox() {
        checkbox.visible()
        // Toggling isChecked fires the checkbox's change listener, so a row click also reaches
        // onCheckBoxChange once it has been assigned.
        setOnClickListener { checkbox.isChecked = !checkbox.isChecked }
    }

    private fun setUpLeadingIcon(attributes: TypedArray) {
        setupIcon(attributes)
        setupSecondaryImage(attributes)
    }

    private fun setupIcon(attributes: TypedArray) {
        val value = TypedValue()
        // When the attribute is absent, the fresh TypedValue keeps resourceId 0, and setIcon hides
        // the icon.
        attributes.getValue(R.styleable.SumUpMultiLineActionListItem_sumupIcon, value)
        setIcon(value.resourceId)

        // When no size is given, the icon uses the LARGE dimension.
        val iconSizeAttributeValue = attributes.getInt(
            R.styleable.SumUpMultiLineActionListItem_sumupIconSize,
            IconSize.LARGE.attributeValue,
        )
        setIconSize(iconSizeAttributeValue)
    }

    private fun setupSecondaryImage(attributes: TypedArray) {
        val value = TypedValue()
        attributes.getValue(R.styleable.SumUpMultiLineActionListItem_sumupSecondaryImage, value)
        setSecondaryImage(value.resourceId)
    }

    private fun setupStatusLine(attributes: TypedArray) {
        val text = attributes.getString(R.styleable.SumUpMultiLineActionListItem_sumupStatusLineText)
        val statusLineIcon = attributes.getInt(R.styleable.SumUpMultiLineActionListItem_sumupStatusLineIcon, -1)
        // An icon value that matches no SumUpStatusLine.Icon, including the -1 default when
        // nothing matches it, gives a null icon.
        val icon = statusLineIcon.let { SumUpStatusLine.Icon.values().find { icon -> icon.attributeValue == statusLineIcon } }
        // A style value that matches no SumUpStatusStyle makes style null, and then setStatusLine
        // is skipped, leaving the status line as inflated.
        val style = attributes.getInt(R.styleable.SumUpMultiLineActionListItem_sumupStatusStyle,
            SumUpStatusStyle.Neutral.attributeValue).let {
                SumUpStatusStyle.values().find { statusStyle -> statusStyle.attributeValue == it }
            }
        style?.let {
            // Without the text attribute, text is null, so setStatusLine hides the status line and
            // the separator.
            setStatusLine(text, icon, it)
        }
    }

    /**
     * Sets up the icon size from the attribute value of [IconSize]
     */
    private fun setIconSize(attributeValue: Int) {
        // An unknown attributeValue leaves the current size unchanged. Otherwise the dimension is
        // converted to pixels and applied to both width and height, giving a square icon.
        val iconSize = IconSize.values().find { it.attributeValue == attributeValue }
        if (iconSize != null) {
            iconView.layoutParams.height = context.resources.getDimensionPixelSize(iconSize.iconSize)
            iconView.layoutParams.width = context.resources.getDimensionPixelSize(iconSize.iconSize)
            iconView.requestLayout()
        }
    }

    /**
     * Sets up [SumUpStatusLine] component
     */
    fun setupStatusLine(statusStyle: SumUpStatusStyle, statusLine: CharSequence, statusLineIcon: SumUpStatusLine.Icon) {
        // Forwards the arguments in the order setStatusLine expects: text, icon, style.
        setStatusLine(statusLine, statusLineIcon, statusStyle)
    }

    /**
     * A null text hides the line and clears its icon. Any non-null text, even an empty one, shows
     * the line with the given icon, and the style is applied in both cases.
     */
    fun setStatusLine(text: CharSequence?, icon: SumUpStatusLine.Icon?, style: SumUpStatusStyle = SumUpStatusStyle.Neutral) {
        statusLine.text = text
        statusLine.setStyle(style)
        if (text == null) {
            statusLine.setIcon(null)
            statusLine.isGone = true
            secondLineContentSeparator.isGone = true
        } else {
            statusLine.isVisible = true
            statusLine.setIcon(icon)
        }
        updateSecondLineContentSeparatorVisibility()
    }

    private fun updateSecondLineContentSeparatorVisibility() {
        // The separator shows only when both texts have visible characters. For example,
        // description "Paid" with status text "  " hides it.
        val isVisible = !descriptionView.text.isNullOrBlank() && !statusLine.text.isBlank()
        secondLineContentSeparator.isVisible = isVisible
    }

    /**
     * Sets up the type of leading UI component
     */
    fun setLeadingType(
        leadingType: LeadingType,
        @DrawableRes leadingIconRes: Int,
        leadingIconSize: IconSize,
    ) {
        // CHECKBOX shows the checkbox and installs the row-click toggle, and leadingIconRes and
        // leadingIconSize are then ignored. IMAGE only sets the icon and its size.
        this.leadingType = leadingType
        when (leadingType) {
            LeadingType.IMAGE -> setupIcon(leadingIconRes, leadingIconSize)
            LeadingType.CHECKBOX -> setUpLeadingCheckbox()
        }
    }

    /**
     * Sets up the icon and its size
     */
    fun setupIcon(@DrawableRes iconResId: Int, iconSize: IconSize) {
        setIcon(iconResId)
        setIconSize(iconSize.attributeValue)
    }

    /**
     * Allows to customize leading UI component
     */
    enum class LeadingType(val attributeValue: Int) {
        IMAGE(0),
        CHECKBOX(1); companion object {
            fun create(value: Int): LeadingType {
                // Values with no matching entry fall back to IMAGE.
                return values().find { it.attributeValue == value } ?: IMAGE
            }
        }
    }

    /**
     * attributeValue is the integer read from XML, and iconSize is a dimension resource that
     * setIconSize converts to pixels.
     */
    enum class IconSize(val attributeValue: Int, @DimenRes val iconSize: Int) {
        SMALL(0, R.dimen.sumup_image_view_small_size),
        MEDIUM(1, R.dimen.sumup_image_view_medium_size),
        LARGE(2, R.dimen.sumup_image_view_large_size),
    }
}
