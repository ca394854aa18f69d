/*
 * A ConstraintLayout list row that inflates a fixed child layout, finds its children lazily, and
 * configures them from the SumUpMultiLineNavigationListItem XML attributes while it is being
 * constructed. Afterwards, public setters change each part at runtime. Visibility is kept
 * consistent across setters: the label and the chevron exclude each other, a visible radio button
 * keeps the icon hidden, showing the start pill hides the status line, and the separator on the
 * second line appears only when both the description and the status line have text. Some setup
 * steps read state left by earlier ones, so their order matters.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.invisible
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpListItemInsetTrailingVisibility
import com.fenvevo.designlib.circuitui.models.SumUpListItemStates
import com.fenvevo.designlib.circuitui.models.SumUpListItemStyle
import com.fenvevo.designlib.circuitui.models.SumUpMultilineContentStyle
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/**
 * Allows to set multiple lines to the title and item description.
 */

class SumUpMultiLineNavigationListItem @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributes, defStyleAttr) {
    /**
     * Children are looked up on first access, without locking, so they must be used only on the UI
     * thread and only after inflate has run in init.
     */
    private val titleView: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.item_title) }
    private val labelView: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.item_label) }
    private val detailView: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.item_detail) }
    private val descriptionView: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.item_description) }
    val iconView: AppCompatImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.item_icon) }
    private val chevron: AppCompatImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.navigation_caret) }
    private val secondaryImageView: AppCompatImageView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.secondary_image) }
    private val statusPill: SumUpStatusPill by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.status_pill) }
    val statusPillEnd: SumUpStatusPill by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.status_pill_end) }
    private val statusLine: SumUpStatusLine by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.status_line) }
    private val divider: View by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.divider) }
    val radioButton: RadioButton by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.radio_button) }
    private val secondLineContentSeparator: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.second_line_content_separator) }
    /**
     * Starts as false, so setMultilineDescription(false) during init returns early and leaves the
     * description's layout-defined height and line settings untouched.
     */
    private var isMultilineDescription = false

    /**
     * inflate must run before setUpInternalComponents, because every setter it calls reaches the
     * lazily found children.
     */
    init {
        inflate(context, R.layout.sumup_multi_line_navigation_list_item, this)
        setUpInternalComponents(
            context.theme.obtainStyledAttributes(attributes, R.styleable.SumUpMultiLineNavigationListItem, defStyleAttr, 0)
        )
        isClickable = true
        isFocusable = true
        setPadding(0, 0, 0, 0)
    }

    /**
     * Reads the trailing visibility value, defaulting to VISIBLE, and passes its isVisible flag to
     * setTrailingVisibility.
     */
    private fun TypedArray.inflateTrailing() {
        val visibility = getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupListItemTrailingVisibility,
            SumUpListItemInsetTrailingVisibility.VISIBLE.attributeValue
        )

        // first throws NoSuchElementException if the XML value matches no enum entry; the same
        // holds for the style, state and pill lookups below.
        SumUpListItemInsetTrailingVisibility.values().first { visibility == it.attributeValue }.also {
            setTrailingVisibility(it.isVisible)
        }
    }

    private fun setListItemState(sumUpListItemStates: SumUpListItemStates) {
        // The state is mapped through its attributeValue and back. Only Selected and Default
        // change the selection; every other state leaves isSelected as it was.
        val itemState = SumUpListItemStates.getStateFromIndex(sumUpListItemStates.attributeValue)
        when (itemState) {
            SumUpListItemStates.Selected -> {
                setItemSelected(true)
            }
            SumUpListItemStates.Default -> {
                setItemSelected(false)
            }
            else -> {
                // other states not handled in this component
            }
        }
    }

    private fun TypedArray.setListItemStyle() {
        val styleOrdinal = getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupListItemStyle,
            SumUpListItemStyle.Plain.attributeValue
        )

        // Plain is the default style when the attribute is absent.
        SumUpListItemStyle.values().first { styleOrdinal == it.attributeValue }.also {
            setStyle(it)
        }
    }

    /**
     * Runs when a start pill gets text: the status line and separator are hidden and the title may
     * wrap to two lines. Clearing the pill later does not undo any of these.
     */
    private fun setStatusPillVisibility() {
        statusPill.visible()
        statusLine.gone()
        secondLineContentSeparator.gone()
        setTitleAsDoubleLine()
    }

    private fun setStyle(style: SumUpListItemStyle) {
        // Inset hides the divider with gone, which removes its space. Other styles show it. This
        // differs from setDividerVisibility, which uses invisible.
        setBackgroundResource(style.background)
        if (style == SumUpListItemStyle.Inset) {
            divider.gone()
        } else {
            divider.visible()
        }
    }

    private fun TypedArray.setUpContentStyle() {
        // If no content style matches the stored value, PAIR is used. getInt is read again for
        // each entry find checks.
        setContentStyle(
            SumUpMultilineContentStyle.values()
                .find {
                    it.attributeValue == getInt(
                        R.styleable.SumUpMultiLineNavigationListItem_sumupMultilineContentStyle,
                        SumUpListItemStyle.Plain.attributeValue
                    )
                } ?: SumUpMultilineContentStyle.PAIR
        )
    }

    /**
     * Order matters here. The icon is set before the radio button, which only appears when the
     * icon is not visible. The label is set before inflateTrailing, which reads the label text.
     * setupStatusLine runs after setUpStatusPill, so the status line can be shown again after a
     * pill hid it.
     */
    private fun setUpInternalComponents(typedAttributes: TypedArray) = typedAttributes.apply {
        try {
            setListItemStyle()
            setTitle(getString(R.styleable.SumUpMultiLineNavigationListItem_sumupTitle))
            setLabel(getString(R.styleable.SumUpMultiLineNavigationListItem_sumupLabel))
            setDetail(getString(R.styleable.SumUpMultiLineNavigationListItem_sumupDetail))
            setDescription(getString(R.styleable.SumUpMultiLineNavigationListItem_sumupDescription))
            setMultilineDescription(getBoolean(R.styleable.SumUpMultiLineNavigationListItem_sumupMultilineDescription, false))
            setupIcon()
            setupSecondaryImage()
            setUpStatusPill()
            setUpStatusPillEnd()
            setupStatusLine()
            inflateTrailing()
            setUpListItemState()
            setUpRadioButton()
            setUpContentStyle()
        } finally {
            // recycle runs in finally, so the TypedArray is released even if a lookup throws; it
            // must not be read after this.
            recycle()
        }
    }

    private fun TypedArray.setUpListItemState() {
        val listItemState = getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupListItemState,
            SumUpListItemStates.Default.attributeValue
        )

        SumUpListItemStates.values().first { listItemState == it.attributeValue }.also {
            setListItemState(it)
        }
    }

    /**
     * The radio button is shown only when the attribute is true and the icon is not visible;
     * otherwise it is gone.
     */
    private fun TypedArray.setUpRadioButton() {
        if (getBoolean(
                R.styleable.SumUpMultiLineNavigationListItem_sumupLeadingRadioButton,
                false
            ) && iconView.visibility != View.VISIBLE
        ) {
            radioButton.visible()
            // Clicking anywhere on the row flips the check state, replacing any click listener set
            // earlier on the row.
            setOnClickListener { radioButton.isChecked = !radioButton.isChecked }
        } else {
            radioButton.gone()
        }
    }

    private fun TypedArray.setUpStatusPill() {
        val text = getString(R.styleable.SumUpMultiLineNavigationListItem_sumupStatusPillText)

        // Both pills and the status line read the same sumupStatusStyle attribute, so they always
        // start with one shared style.
        val styleOrdinal = getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusStyle,
            SumUpStatusStyle.Neutral.attributeValue
        )

        SumUpStatusStyle.values().first { styleOrdinal == it.attributeValue }.also {
            setStatusPill(text, it)
        }
    }

    private fun TypedArray.setUpStatusPillEnd() {
        val text = getString(R.styleable.SumUpMultiLineNavigationListItem_sumupStatusPillEndText)

        val styleOrdinal = getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusStyle,
            SumUpStatusStyle.Neutral.attributeValue
        )

        SumUpStatusStyle.values().first { styleOrdinal == it.attributeValue }.also {
            setStatusPillEnd(text, it)
        }
    }

    private fun TypedArray.setupIcon() {
        // If the attribute is absent, resourceId stays 0, and setIcon(0) then hides the icon. The
        // same applies to the secondary image.
        val drawable = TypedValue()
        getValue(R.styleable.SumUpMultiLineNavigationListItem_sumupIcon, drawable)
        setIcon(drawable.resourceId)
    }

    private fun TypedArray.setupSecondaryImage() {
        val drawable = TypedValue()
        getValue(R.styleable.SumUpMultiLineNavigationListItem_sumupSecondaryImage, drawable)
        setSecondaryImage(drawable.resourceId)
    }

    private fun TypedArray.setupStatusLine() {
        val text = getString(R.styleable.SumUpMultiLineNavigationListItem_sumupStatusLineText)

        // -1 is the default when no icon is given. If no Icon entry matches, find yields null and
        // the status line is set without an icon.
        val iconOrdinal = getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusLineIcon,
            -1
        )

        val styleOrdinal = getInt(
            R.styleable.SumUpMultiLineNavigationListItem_sumupStatusStyle,
            SumUpStatusStyle.Neutral.attributeValue
        )

        SumUpStatusLine.Icon.values().find { iconOrdinal == it.attributeValue }.also {
            // If no style matches, setStatusLine is not called at all, and the status line keeps
            // its layout state.
            SumUpStatusStyle.values().find { styleOrdinal == it.attributeValue }?.let { style ->
                setStatusLine(
                    text,
                    it,
                    style
                )
            }
        }
    }

    private fun updateSecondLineContentSeparatorVisibility() {
        // The separator needs both texts to be non-blank. For example, description "Paid" with
        // status line text " " counts as empty, so the separator is gone.
        val isDescriptionEmpty = descriptionView.text.isNullOrBlank()
        val isStatusLineEmpty = statusLine.text.isNullOrBlank()

        if (isDescriptionEmpty || isStatusLineEmpty) {
            secondLineContentSeparator.gone()
        } else {
            secondLineContentSeparator.visible()
        }
    }

    fun isMultilineDescription(): Boolean = isMultilineDescription

    /**
     * PAIR makes the title the primary text and the description subtle; PAIR_INVERTED swaps them.
     * The selector colour is set after setTextAppearance so it applies to the emphasised view on
     * top of its appearance.
     */
    fun setContentStyle(style: SumUpMultilineContentStyle) {
        when (style) {
            SumUpMultilineContentStyle.PAIR -> {
                titleView.setTextAppearance(R.style.SumUpTextBody_1)
                descriptionView.setTextAppearance(R.style.SumUpTextBody_2_Subtle)
                titleView.setTextColor(ContextCompat.getColorStateList(context, R.color.sumup_list_item_title_color_selector))
            }
            SumUpMultilineContentStyle.PAIR_INVERTED -> {
                titleView.setTextAppearance(R.style.SumUpTextBody_2_Subtle)
                descriptionView.setTextAppearance(R.style.SumUpTextBody_1)
                descriptionView.setTextColor(ContextCompat.getColorStateList(context, R.color.sumup_list_item_title_color_selector))
            }
        }
    }

    /**
     * Sets description for item.
     * @param description Description String.
     */
    fun setDescription(description: CharSequence?) {
        // A null description makes the view invisible, so its space is kept. An empty string
        // leaves it visible. The separator is then recomputed from the new text.
        descriptionView.text = description
        if (description == null) descriptionView.invisible() else descriptionView.visible()
        updateSecondLineContentSeparatorVisibility()
    }

    /**
     * Sets detail for item.
     * @param detail Detail String.
     */
    fun setDetail(detail: CharSequence?) {
        // Null or empty detail is gone, taking no space.
        detailView.text = detail
        detailView.visibility = if (detail.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Shows last divider instead of "Inset" divider.
     *
     */
    fun setDividerLast(isVisible: Boolean) {
        // Copies the current constraints, drops the divider's start constraint and reattaches it.
        // true spans from the parent start; false starts at the end of start_free_space, giving
        // the inset look.
        val idChain = ConstraintSet().apply {
            clone(this@SumUpMultiLineNavigationListItem)
            clear(R.id.divider, ConstraintSet.START)
            if (isVisible) {
                connect(R.id.divider, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            } else {
                connect(R.id.divider, ConstraintSet.START, R.id.start_free_space, ConstraintSet.END)
            }
        }
        // applyTo writes the changed constraints back to this layout.
        idChain.applyTo(this)
    }

    /**
     * Sets whether the divider is shown or not
     *
     * @param showDivider whether to show divider
     */
    fun setDividerVisibility(showDivider: Boolean) {
        if (showDivider) {
            divider.visible()
        } else {
            // invisible keeps the divider's space, so hiding it does not shift the row's height.
            divider.invisible()
        }
    }

    /**
     * Sets icon from resource id.
     *
     * @param drawable       resource id of icon.
     */
    fun setIcon(@DrawableRes drawable: Int) {
        // While the radio button is visible, or the id is 0, the icon is hidden and the new image
        // is not loaded.
        if (radioButton.visibility == View.VISIBLE || drawable == 0) {
            iconView.gone()
        } else {
            iconView.setImageResource(drawable)
            iconView.visible()
        }
    }

    /**
     * Sets icon from drawable.
     *
     * @param drawable       drawable of icon.
     */
    fun setIcon(drawable: Drawable?) {
        if (radioButton.visibility == View.VISIBLE || drawable == null) {
            iconView.gone()
        } else {
            iconView.setImageDrawable(drawable)
            iconView.visible()
        }
    }

    /**
     * Tints icon with provided content color
     *
     * @param contentColor                  Content color
     */
    fun setIconTint(@ColorInt contentColor: Int) {
        // Tints whichever drawable the icon holds now, so call it after setIcon; a later setIcon
        // replaces the tinted drawable.
        iconView.setImageDrawable(
            ViewUtils.getDrawableWithColorStateList(
                iconView.context,
                iconView.drawable,
                contentColor
            )
        )
    }

    /**
     * Sets the item to selected/default state
     *
     * @param selected Determines if the item has to be selected or not.
     */
    fun setItemSelected(selected: Boolean) {
        // Setting isSelected on this ViewGroup also passes the selected state to its children, so
        // selector colours such as the title's react to it.
        isSelected = selected
    }

    /**
     * Sets label for item.
     * @param label Text String.
     */
    fun setLabel(label: CharSequence?) {
        // The label and chevron exclude each other: with text, the label shows and the chevron is
        // gone; with null or empty text, the reverse. This overrides any earlier
        // setTrailingVisibility.
        labelView.text = label
        labelView.visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
        chevron.visibility = if (label.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    fun setMultilineDescription(value: Boolean) {
        // Returns early when nothing changes, which also skips requestLayout.
        if (isMultilineDescription == value) {
            return
        }
        isMultilineDescription = value

        if (isMultilineDescription) {
            // Multiline: the height wraps the content, line count is unlimited and there is no
            // ellipsis.
            descriptionView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            descriptionView.maxLines = Integer.MAX_VALUE
            descriptionView.ellipsize = null
        } else {
            // Single line: fixed height from sumup_list_item_inner_line_height, one line,
            // ellipsized at the end.
            descriptionView.layoutParams.height =
                descriptionView.resources.getDimensionPixelSize(R.dimen.sumup_list_item_inner_line_height)
            descriptionView.maxLines = 1
            descriptionView.ellipsize = TextUtils.TruncateAt.END
        }
        // The layout params were changed in place, so a new layout pass is requested for the new
        // height to apply.
        descriptionView.requestLayout()
    }

    fun setSecondaryImage(@DrawableRes drawable: Int) {
        // setImageResource(0) clears the image before the view is hidden.
        secondaryImageView.setImageResource(drawable)
        if (drawable == 0) secondaryImageView.gone() else secondaryImageView.visible()
    }

    fun setSecondaryImage(drawable: Drawable?) {
        secondaryImageView.setImageDrawable(drawable)
        if (drawable == null) secondaryImageView.gone() else secondaryImageView.visible()
    }

    /**
     * @param text text for the status line of the item.
     * @param icon message icon to be drawn alongside the text.
     * @param style style for the item status line.
     */
    fun setStatusLine(
        text: CharSequence?,
        icon: SumUpStatusLine.Icon?,
        style: SumUpStatusStyle = SumUpStatusStyle.Neutral
    ) {
        // The style is applied even when the text is null.
        statusLine.text = text
        statusLine.setStyle(style)
        // Null text clears the icon and hides the line. With text and a null icon, the previously
        // set icon is kept.
        if (text == null) {
            statusLine.setIcon(null)
            statusLine.gone()
            secondLineContentSeparator.gone()
        } else {
            statusLine.visible()
            if (icon != null) statusLine.setIcon(icon)
        }
        updateSecondLineContentSeparatorVisibility()
    }

    /**
     * @param statusText text for the status pill of the item.
     * @param statusStyle style for the item status pill.
     */
    fun setStatusPill(
        statusText: CharSequence?,
        statusStyle: SumUpStatusStyle = SumUpStatusStyle.Neutral
    ) {
        // Null text only hides the pill. The status line, separator and two-line title changed by
        // setStatusPillVisibility stay as they were.
        statusPill.text = statusText
        statusPill.setStyle(statusStyle)
        if (statusText == null) {
            statusPill.gone()
            updateSecondLineContentSeparatorVisibility()
        } else {
            setStatusPillVisibility()
        }
    }

    /**
     * @param statusText text for the status pill of the item.
     * @param statusStyle style for the item status pill.
     */
    fun setStatusPillEnd(
        statusText: CharSequence?,
        statusStyle: SumUpStatusStyle = SumUpStatusStyle.Neutral
    ) {
        statusPillEnd.text = statusText
        statusPillEnd.setStyle(statusStyle)
        // The end pill does not affect the status line or the title; the separator is simply
        // recomputed from the description and status line.
        statusPillEnd.visibility = if (statusText != null) View.VISIBLE else View.GONE
        updateSecondLineContentSeparatorVisibility()
    }

    /**
     * Sets title for item.
     * @param title Title String.
     */
    fun setTitle(title: CharSequence?) {
        // The title's visibility and line limit are not changed here.
        titleView.text = title
    }

    fun setTitleAsDoubleLine() {
        // Nothing in this class sets maxLines back after this.
        titleView.maxLines = 2
    }

    /**
     * Sets visibility for trailing element.
     *
     * @param isVisible if visible, sets trailing element to be visible.
     */
    fun setTrailingVisibility(isVisible: Boolean) {
        // With no label text, only the chevron is toggled. Otherwise the label is toggled, and the
        // detail shows only if it has text. For example, label "Edit", detail "", isVisible true
        // gives a visible label and a gone detail.
        if (labelView.text.isNullOrEmpty()) {
            chevron.visibility = if (isVisible) View.VISIBLE else View.GONE
        } else {
            labelView.visibility = if (isVisible) View.VISIBLE else View.GONE
            detailView.visibility =
                if (!isVisible || detailView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
