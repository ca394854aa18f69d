/*
 * Builds a list row from an inflated layout with a leading column (icon and text), a
 * primary/secondary text column and a trailing column (two text rows and an icon), all held in one
 * ConstraintLayout. Construction reads styled attributes into a shared attributes object, inflates
 * the layout, then pushes every attribute through the public setters, which callers may also use
 * later. Child views are fetched by id on each access. Text and custom-layout setters recompute
 * container visibility from the text and the stored custom views, then call updateConstraints so
 * the bottom links and the leading alignment match what is now visible.
 */
package com.zalsavel.ui.components.listitem

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import analytics.AttrIds
import analytics.DimenRes
import analytics.LayoutRes
import analytics.ViewIds
import ui.ext.setSelectableBackground
import ui.ext.setVisible
import ui.ottolist.ItemSize
import ui.ottolist.OttoListItemComponentAttributes
import ui.ottolist.ResizeMode
import ui.ottolist.VerticalAlignment
import ui.ottolist.ViewMode

class OttoListItemComponent @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  /**
   * Filled from XML in readAttributes before any setter runs; setItemType, setHorizontalMode and
   * setVerticalAlignment write their argument back here, so later calls such as updateConstraints
   * and setTrailingIcon see the current choice.
   */
  private lateinit var componentAttributes: OttoListItemComponentAttributes

  /**
   * Set only by setPrimaryCustomLayout; while non-null it keeps the primary container visible even
   * when the primary text is empty.
   */
  var primaryCustomView: View? = null
    private set
  /**
   * Same role for the secondary row, set by setSecondaryCustomLayout and read by setSecondaryText.
   */
  private var secondaryCustomView: View? = null
  /**
   * For both trailing custom views, inflate with a parent returns that parent, so these hold the
   * trailing containers themselves; setTrailingPrimaryText and setTrailingSecondaryText only test
   * them for null.
   */
  private var trailingPrimaryCustomView: View? = null
  private var trailingSecondaryCustomView: View? = null

  /**
   * The order is required: componentAttributes must be set before applyAttributes reads it, and
   * the layout must be inflated before any getter below can find its child views.
   */
  init {
    readAttributes(attrs)
    inflateLayout(context)
    applyAttributes()
  }

  /**
   * True when either column shows both of its rows. For example, leading primary and secondary
   * visible with trailing secondary gone still gives true.
   */
  private fun hasVisibleSecondaryContent(): Boolean {
    return (primaryContainer.visibility == VISIBLE && secondaryContainer.visibility == VISIBLE) || (trailingPrimaryContainer.visibility == VISIBLE && trailingSecondaryContainer.visibility == VISIBLE)
  }


  private fun inflateLayout(context: Context) {
    inflate(context, LayoutRes.listItemComponent, this)
  }

  /**
   * obtainStyledAttributes accepts a null set, so programmatic construction also goes through this
   * path.
   */
  private fun readAttributes(attrs: AttributeSet?) {
    context.obtainStyledAttributes(attrs, AttrIds.OttoListItemComponent).let {
      componentAttributes = OttoListItemComponentAttributes(it)
    }
  }

  /**
   * setItemType runs first so the stored view mode is in place before setTrailingIcon checks it
   * further down.
   */
  private fun applyAttributes() {
    /* WIDGET */
    setItemType(componentAttributes.viewMode)
    setDuplicateParentStates(componentAttributes.isEnabled)
    setHorizontalMode(componentAttributes.resizeMode, componentAttributes.weight)
    setIconSize(componentAttributes.itemSize)
    setVerticalAlignment(componentAttributes.alignment)

    /* LEADING */
    setLeadingIcon(componentAttributes.imageResId)
    setLeadingIconTint(componentAttributes.tintColor)
    // Runs after setLeadingIcon so the leading container visibility is finally decided with the
    // icon's visibility already known; setLeadingIcon on its own only sees text already present in
    // the layout.
    setLeadingText(componentAttributes.title)
    setLeadingTextColor(componentAttributes.subtitleColor)

    /* PRIMARY */
    setPrimaryText(componentAttributes.subtitle)
    setPrimaryTextAppearance(componentAttributes.badgeResId)
    setPrimaryTextColor(componentAttributes.badgeColor)
    // Custom layouts are applied after the matching text so that, when one is given, its container
    // is forced visible whatever the text outcome was.
    setPrimaryCustomLayout(componentAttributes.accentResId)

    /* SECONDARY */
    setSecondaryText(componentAttributes.description)
    setSecondaryTextAppearance(componentAttributes.captionResId)
    setSecondaryTextColor(componentAttributes.captionColor)
    setSecondaryCustomLayout(componentAttributes.actionResId)

    /* TRAILING */
    setTrailingPrimaryText(componentAttributes.actionLabel)
    setTrailingPrimaryTextColor(componentAttributes.actionColor)
    setTrailingPrimaryTextAppearance(componentAttributes.actionIconResId)
    setTrailingPrimaryCustomLayout(componentAttributes.secondaryResId)
    setTrailingSecondaryText(componentAttributes.secondaryLabel)
    setTrailingSecondaryTextColor(componentAttributes.secondaryColor)
    setTrailingSecondaryTextAppearance(componentAttributes.secondaryIconResId)
    setTrailingSecondaryCustomLayout(componentAttributes.trailingResId)
    // Has an effect only in INTERACTIVE mode and with a non-zero drawable id.
    setTrailingIcon(componentAttributes.trailingIconResId)
    setTrailingIconTint(componentAttributes.trailingColor)

    /* ACCESSIBILITY */
    setLeadingIconContentDescription(componentAttributes.hint)
    setLeadingTextContentDescription(componentAttributes.note)
    setPrimaryContentDescription(componentAttributes.footer)
    setSecondaryContentDescription(componentAttributes.caption)
    setTrailingPrimaryContentDescription(componentAttributes.detail)
    setTrailingSecondaryContentDescription(componentAttributes.summary)
    setTrailingContentDescription(componentAttributes.label)
    // Applied last; it also makes the whole row focusable even when the tooltip attribute is
    // empty.
    setRootContentDescription(componentAttributes.tooltip)
  }

  /** Re-applies the vertical alignment and adjusts the bottom constraints to the visible content **/
  fun updateConstraints() {
    // Both flags depend only on visibilities, so they are read before setVerticalAlignment resets
    // the leading container.
    val containsSecondaryText = hasVisibleSecondaryContent()
    val containsTrailingLayout = trailingLayout.visibility == VISIBLE
    // Rebuilds the leading container's top and bottom links from the stored alignment; the
    // branches below may then override them.
    setVerticalAlignment(componentAttributes.alignment)
    val cs = ConstraintSet()
    cs.clone(this)
    // With two rows on a side, the bottom links of the leading and trailing columns are dropped so
    // they size to their content from the top. With a single row, the leading container and the
    // primary column are tied to both parent edges. Example: alignment TOP with only primary text
    // set ends with the leading container linked top and bottom, which centres it vertically.
    if (containsSecondaryText) {
      cs.clear(ViewIds.listItemLeadingPrimarySecondaryContainer, ConstraintSet.BOTTOM)
      cs.clear(ViewIds.listItemTrailingPrimarySecondaryContainer, ConstraintSet.BOTTOM)

    } else {
      cs.connect(ViewIds.listItemLeadingContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      cs.connect(ViewIds.listItemLeadingContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      cs.connect(ViewIds.listItemLeadingPrimarySecondaryContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    }
    // The trailing column and trailing icon are pinned to the parent bottom unless there is
    // two-row content and the trailing column is visible; in that case only the icon's bottom link
    // is cleared.
    if (!containsSecondaryText || !containsTrailingLayout) {
      cs.connect(ViewIds.listItemTrailingPrimarySecondaryContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      cs.connect(ViewIds.listItemTrailingIconImageview, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    } else {
      cs.clear(ViewIds.listItemTrailingIconImageview, ConstraintSet.BOTTOM)
    }
    // applyTo writes the cloned and edited constraints back onto the children of this layout;
    // edits to cs have no effect until this call.
    cs.applyTo(this)
  }

  /**
   * With the flag on, the listed children take their drawable state (pressed, selected, enabled
   * and so on) from this row, so state-list colours and backgrounds follow the row as one unit.
   */
  fun setDuplicateParentStates(isDuplicateParentStates: Boolean) {
    primaryContainer.isDuplicateParentStateEnabled = isDuplicateParentStates
    leadingContainer.isDuplicateParentStateEnabled = isDuplicateParentStates
    secondaryContainer.isDuplicateParentStateEnabled = isDuplicateParentStates
    leadingText.isDuplicateParentStateEnabled = isDuplicateParentStates
    primaryLayout.isDuplicateParentStateEnabled = isDuplicateParentStates
    primaryText.isDuplicateParentStateEnabled = isDuplicateParentStates
    secondaryText.isDuplicateParentStateEnabled = isDuplicateParentStates
    leadingIcon.isDuplicateParentStateEnabled = isDuplicateParentStates
    trailingPrimaryContainer.isDuplicateParentStateEnabled = isDuplicateParentStates
    trailingSecondaryContainer.isDuplicateParentStateEnabled = isDuplicateParentStates
    trailingSecondaryContainer.isDuplicateParentStateEnabled = isDuplicateParentStates
    trailingLayout.isDuplicateParentStateEnabled = isDuplicateParentStates
    trailingPrimaryText.isDuplicateParentStateEnabled = isDuplicateParentStates
    trailingSecondaryText.isDuplicateParentStateEnabled = isDuplicateParentStates
    trailingIconView.isDuplicateParentStateEnabled = isDuplicateParentStates
  }

  /**
   * Both columns are set to automatic accessibility importance and the root is made focusable, so
   * the row can be reached as a single focus target.
   */
  fun setRootContentDescription(contentDescription: String?) {
    primaryLayout.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_AUTO
    trailingLayout.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_AUTO
    isFocusable = true
    // A null or empty value leaves any existing description on the row unchanged instead of
    // clearing it.
    when (contentDescription.isNullOrEmpty()) {
      true -> {}
      else -> this.contentDescription = contentDescription
    }
  }


  /**
   * Stores the alignment, then edits only the leading container's vertical links on a clone of the
   * current constraints, so other children keep their links.
   */
  fun setVerticalAlignment(type: VerticalAlignment) {
    componentAttributes.alignment = type
    val cs = ConstraintSet()
    cs.clone(this)
    // Both links are cleared first, so switching from CENTER to TOP, for example, leaves no stale
    // bottom link.
    cs.clear(ViewIds.listItemLeadingContainer, ConstraintSet.TOP)
    cs.clear(ViewIds.listItemLeadingContainer, ConstraintSet.BOTTOM)
    when (type) {
      VerticalAlignment.TOP -> cs.connect(ViewIds.listItemLeadingContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
      VerticalAlignment.CENTER -> {
        cs.connect(ViewIds.listItemLeadingContainer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cs.connect(ViewIds.listItemLeadingContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      }
      // TOP pins only the top edge, BOTTOM only the bottom edge, and CENTER both so the container
      // sits midway. Any other value leaves the container with no vertical link.
      VerticalAlignment.BOTTOM -> cs.connect(ViewIds.listItemLeadingContainer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
      else -> {}
    }
    cs.applyTo(this)
  }

  fun setLeadingIconContentDescription(contentDescription: String?) {
    leadingIcon.contentDescription = contentDescription
  }

  /**
   * A zero id hides the icon. The container stays visible as long as the leading text currently in
   * the view is non-empty.
   */
  fun setLeadingIcon(drawableResId: Int) {
    leadingIcon.setImageResource(drawableResId)
    leadingIcon.setVisible(drawableResId != 0)
    leadingContainer.setVisible(drawableResId != 0 || leadingText.text.isNullOrEmpty().not())
  }

  /**
   * Reads a square size in pixels from dimension resources and writes it to both width and height
   * of the leading icon's existing layout params.
   */
  fun setIconSize(type: ItemSize) {
    val pxValue = when (type) {
      ItemSize.SMALL -> resources.getDimensionPixelSize(DimenRes.iconSizeSmall)
      ItemSize.MEDIUM -> resources.getDimensionPixelSize(DimenRes.iconSizeMedium)
      ItemSize.LARGE -> resources.getDimensionPixelSize(DimenRes.iconSizeLarge)
    }
    leadingIcon.apply {
      layoutParams.width = pxValue
      layoutParams.height = pxValue
    }
  }

  /**
   * The argument is used directly as a colour int, not resolved as a resource. Zero means no
   * change, so a fully transparent tint cannot be set through this method.
   */
  fun setLeadingIconTint(drawableTintResColor: Int) {
    if (drawableTintResColor != 0) ImageViewCompat.setImageTintList(leadingIcon, ColorStateList.valueOf(drawableTintResColor))
  }

  /**
   * Null leaves the current tint untouched; this overload takes a full state list, so the tint can
   * vary by state.
   */
  fun setLeadingIconTintList(drawableTintColor: ColorStateList?) {
    drawableTintColor?.let { ImageViewCompat.setImageTintList(leadingIcon, drawableTintColor) }
  }

  /**
   * Null and zero are both ignored. The layout is inflated into the primary container after its
   * existing children. The child at index 1 is then stored, which is the inflated root when the
   * container held exactly one child beforehand.
   */
  fun setPrimaryCustomLayout(customLayout: Int?) {
    customLayout?.let {
      if (it != 0) {
        LayoutInflater.from(context).inflate(it, primaryContainer)
        primaryCustomView = primaryContainer.getChildAt(1)
        primaryContainer.setVisible(true)
        primaryLayout.setVisible(true)
        updateConstraints()
      }
    }
  }

  fun setPrimaryTextAppearance(textAppearance: Int?) {
    textAppearance?.let {
      TextViewCompat.setTextAppearance(primaryText, it)
    }
  }

  /**
   * Visibility cascades upward. The text view shows only for non-empty text, its container also
   * stays visible for a custom view, and the column shows if either of its rows does;
   * updateConstraints then matches the bottom links.
   */
  fun setPrimaryText(text: String?) {
    primaryText.text = text
    primaryText.setVisible(text.isNullOrEmpty().not())
    primaryContainer.setVisible(text.isNullOrEmpty().not() || primaryCustomView != null)
    primaryLayout.setVisible(primaryContainer.visibility == VISIBLE || secondaryContainer.visibility == VISIBLE)
    updateConstraints()
  }

  /**
   * Zero is treated as unset and leaves the current colour; other values are colour ints passed
   * straight to setTextColor.
   */
  fun setPrimaryTextColor(textColor: Int) {
    if (textColor != 0) primaryText.setTextColor(textColor)
  }

  fun setPrimaryTextColorList(textColor: ColorStateList?) {
    textColor?.let { primaryText.setTextColor(textColor) }
  }

  fun setPrimaryContentDescription(contentDescription: String?) {
    primaryText.contentDescription = contentDescription
  }

  fun setSecondaryCustomLayout(customLayout: Int?) {
    customLayout?.let {
      if (it != 0) {
        LayoutInflater.from(context).inflate(it, secondaryContainer)
        secondaryCustomView = secondaryContainer.getChildAt(1)
        secondaryContainer.setVisible(true)
        primaryLayout.setVisible(true)
        updateConstraints()
      }
    }
  }

  fun setSecondaryTextAppearance(textAppearance: Int?) {
    textAppearance?.let {
      TextViewCompat.setTextAppearance(secondaryText, it)
    }
  }

  fun setSecondaryText(text: String?) {
    secondaryText.text = text
    secondaryText.setVisible(text.isNullOrEmpty().not())
    secondaryContainer.setVisible(text.isNullOrEmpty().not() || secondaryCustomView != null)
    primaryLayout.setVisible(primaryContainer.visibility == VISIBLE || secondaryContainer.visibility == VISIBLE)
    updateConstraints()
  }

  fun setSecondaryTextColor(textColor: Int) {
    if (textColor != 0) secondaryText.setTextColor(textColor)
  }

  fun setSecondaryTextColorList(textColor: ColorStateList?) {
    textColor?.let { secondaryText.setTextColor(textColor) }
  }

  fun setSecondaryContentDescription(contentDescription: String?) {
    secondaryText.contentDescription = contentDescription
  }

  /**
   * Unlike the primary and trailing text setters, this does not call updateConstraints, since the
   * leading container's visibility does not enter that calculation.
   */
  fun setLeadingText(text: String?) {
    leadingText.text = text
    leadingText.setVisible(text.isNullOrEmpty().not())
    leadingContainer.setVisible(text.isNullOrEmpty().not() || leadingIcon.visibility == VISIBLE)
  }

  fun setLeadingTextColor(textColor: Int) {
    if (textColor != 0) leadingText.setTextColor(textColor)
  }

  fun setLeadingTextContentDescription(contentDescription: String?) {
    leadingText.contentDescription = contentDescription
  }

  /**
   * Horizontal weights split the free space in proportion between views in a horizontal chain with
   * matched-constraint widths. DEFAULT gives 6.2 to 3.8 and AVERAGE gives 5 to 5.
   */
  fun setHorizontalMode(listItemHorizontalMode: ResizeMode, leadingHorizontalWeight: Float) {
    componentAttributes.resizeMode = listItemHorizontalMode
    val cs = ConstraintSet()
    cs.clone(this)
    // Leading and trailing weights add up to 10
    when (listItemHorizontalMode) {
      ResizeMode.DEFAULT -> {
        cs.setHorizontalWeight(ViewIds.listItemLeadingPrimarySecondaryContainer, 6.2f)
        cs.setHorizontalWeight(ViewIds.listItemTrailingPrimarySecondaryContainer, 3.8f)
      }

      ResizeMode.AVERAGE -> {
        cs.setHorizontalWeight(ViewIds.listItemLeadingPrimarySecondaryContainer, 5.0f)
        cs.setHorizontalWeight(ViewIds.listItemTrailingPrimarySecondaryContainer, 5.0f)
      }

      ResizeMode.FLEXIBLE -> {
        // FLEXIBLE takes the leading weight from the caller and gives the trailing column the rest
        // of 10; for example, 7 gives 7 and 3.
        cs.setHorizontalWeight(ViewIds.listItemLeadingPrimarySecondaryContainer, leadingHorizontalWeight)
        cs.setHorizontalWeight(ViewIds.listItemTrailingPrimarySecondaryContainer, 10 - leadingHorizontalWeight)
      }
    }
    cs.applyTo(this)
  }

  /**
   * Stores the mode, then sets minimum height and padding from dimension resources. STATIC uses
   * the vertical padding dimension at top and bottom. INTERACTIVE uses the horizontal padding on
   * all four sides and its own minimum height, and calls setSelectableBackground.
   */
  fun setItemType(listItemType: ViewMode) {
    componentAttributes.viewMode = listItemType
    val horizontalPadding = resources.getDimensionPixelSize(DimenRes.paddingHorizontal)
    val lPaddingDim = resources.getDimensionPixelSize(DimenRes.paddingVertical)
    val minHeightInteractive = resources.getDimensionPixelSize(DimenRes.minHeightInteractive)
    val minHeightStatic = resources.getDimensionPixelSize(DimenRes.minHeightStatic)
    when (listItemType) {
      ViewMode.STATIC -> {
        minHeight = minHeightStatic
        setPadding(horizontalPadding, lPaddingDim, horizontalPadding, lPaddingDim)
      }

      ViewMode.INTERACTIVE -> {
        minHeight = minHeightInteractive
        setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
        setSelectableBackground()
      }
    }
  }

  fun setTrailingContentDescription(contentDescription: String?) {
    trailingIconView.contentDescription = contentDescription
  }

  /**
   * The view getters below call findViewById on every access rather than caching, so each depends
   * on inflateLayout having run in init.
   */
  val leadingContainer: View
    get() = findViewById(ViewIds.listItemLeadingContainer)

  /**
   * Never hides the icon: a zero id or STATIC mode leaves the trailing icon as it was.
   */
  fun setTrailingIcon(drawableResId: Int) {
    if (componentAttributes.viewMode == ViewMode.INTERACTIVE) {
      if (drawableResId != 0) {
        trailingIconView.setImageResource(drawableResId)
        trailingIconView.setVisible(true)
        updateConstraints()
      }
    }
  }

  val leadingIcon: ImageView
    get() = findViewById(ViewIds.listItemLeadingIconImageview)

  fun setTrailingIconTint(drawableTintColorResColor: Int) {
    if (drawableTintColorResColor != 0) ImageViewCompat.setImageTintList(trailingIconView, ColorStateList.valueOf(drawableTintColorResColor))
  }

  val primaryContainer: LinearLayoutCompat
    get() = findViewById(ViewIds.listItemLeadingPrimaryContainer)

  /**
   * Null or zero is ignored. Otherwise the layout is attached to the trailing primary container,
   * the container and the trailing column are shown, and the constraints are recomputed.
   */
  fun setTrailingPrimaryCustomLayout(customLayout: Int?) {
    customLayout?.let {
      if (it != 0) {
        trailingPrimaryCustomView = LayoutInflater.from(context).inflate(it, trailingPrimaryContainer)
        trailingPrimaryContainer.setVisible(true)
        trailingLayout.setVisible(true)
        updateConstraints()
      }
    }
  }

  val primaryLayout: ConstraintLayout
    get() = findViewById(ViewIds.listItemLeadingPrimarySecondaryContainer)

  fun setTrailingPrimaryTextAppearance(textAppearance: Int?) {
    textAppearance?.let {
      TextViewCompat.setTextAppearance(trailingPrimaryText, it)
    }
  }

  /**
   * Same cascade as setPrimaryText, but for the trailing column. Non-empty text or a stored custom
   * view keeps the trailing primary container visible, and the trailing column shows if either
   * trailing row does.
   */
  fun setTrailingPrimaryText(text: String?) {
    trailingPrimaryText.text = text
    trailingPrimaryText.setVisible(text.isNullOrEmpty().not())
    trailingPrimaryContainer.setVisible(text.isNullOrEmpty().not() || trailingPrimaryCustomView != null)
    trailingLayout.setVisible(trailingPrimaryContainer.visibility == VISIBLE || trailingSecondaryContainer.visibility == VISIBLE)
    updateConstraints()
  }

  val primaryText: TextView
    get() = findViewById(ViewIds.listItemLeadingPrimaryTextTextview)

  fun setTrailingPrimaryTextColor(textColor: Int) {
    if (textColor != 0) trailingPrimaryText.setTextColor(textColor)
  }

  val secondaryContainer: LinearLayoutCompat
    get() = findViewById(ViewIds.listItemLeadingSecondaryContainer)

  fun setTrailingPrimaryContentDescription(contentDescription: String?) {
    trailingPrimaryText.contentDescription = contentDescription
  }

  /**
   * Mirrors setTrailingPrimaryCustomLayout for the lower trailing row.
   */
  fun setTrailingSecondaryCustomLayout(customLayout: Int?) {
    customLayout?.let {
      if (it != 0) {
        trailingSecondaryCustomView = LayoutInflater.from(context).inflate(it, trailingSecondaryContainer)
        trailingSecondaryContainer.setVisible(true)
        trailingLayout.setVisible(true)
        updateConstraints()
      }
    }
  }

  val secondaryText: TextView
    get() = findViewById(ViewIds.listItemLeadingSecondaryTextTextview)

  fun setTrailingSecondaryTextAppearance(textAppearance: Int?) {
    textAppearance?.let {
      TextViewCompat.setTextAppearance(trailingSecondaryText, it)
    }
  }

  /**
   * Recomputes the trailing column's visibility from both trailing containers, so clearing this
   * text hides the column only when the trailing primary row is also gone.
   */
  fun setTrailingSecondaryText(text: String?) {
    trailingSecondaryText.text = text
    trailingSecondaryText.setVisible(text.isNullOrEmpty().not())
    trailingSecondaryContainer.setVisible(text.isNullOrEmpty().not() || trailingSecondaryCustomView != null)
    trailingLayout.setVisible(trailingPrimaryContainer.visibility == VISIBLE || trailingSecondaryContainer.visibility == VISIBLE)
    updateConstraints()
  }

  fun setTrailingSecondaryTextColor(textColor: Int) {
    if (textColor != 0) trailingSecondaryText.setTextColor(textColor)
  }

  val leadingText: TextView
    get() = findViewById(ViewIds.listItemLeadingTextTextview)

  fun setTrailingSecondaryContentDescription(contentDescription: String?) {
    trailingSecondaryText.contentDescription = contentDescription
  }

  val trailingIconView: ImageView
    get() = findViewById(ViewIds.listItemTrailingIconImageview)

  val trailingPrimaryContainer: LinearLayoutCompat
    get() = findViewById(ViewIds.listItemTrailingPrimaryContainer)

  val trailingLayout: View
    get() = findViewById(ViewIds.listItemTrailingPrimarySecondaryContainer)

  val trailingPrimaryText: TextView
    get() = findViewById(ViewIds.listItemTrailingPrimaryTextTextview)

  val trailingSecondaryContainer: LinearLayoutCompat
    get() = findViewById(ViewIds.listItemTrailingSecondaryContainer)

  val trailingSecondaryText: TextView
    get() = findViewById(ViewIds.listItemTrailingSecondaryTextTextview)
}
