/*
 * Provides a fixed-height header bar view that shows navigation icons, a title with an optional
 * superscript line, an action icon and an overflow icon. The init block reads XML attributes once
 * and sends each value through the same private setters that the public methods call, so XML and
 * code always go through one path. The public setters are thin forwards to those private helpers.
 * Visibility follows content: a zero resource, a null drawable or blank text hides the matching
 * view. An optional scroll hook raises elevation only while content is scrolled.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.content.res.TypedArray
import android.widget.ScrollView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupHeaderBarBinding
import com.fenvevo.designlib.circuitui.extensions.gone
import com.fenvevo.designlib.circuitui.extensions.visible
import com.fenvevo.designlib.circuitui.models.SumUpHeaderBarStyle
import com.fenvevo.designlib.circuitui.models.SumUpHeaderBarTitleSuperscriptTitleStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/**
 * The constructor runs the binding inflation before init, so every handler in init can already
 * reach the child views.
 */
@Suppress("unused")
class SumUpHeaderBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this view as the parent. The property is public, so callers can also change
     * child views directly, outside the setters below.
     */
    val binding: SumupHeaderBarBinding =
        SumupHeaderBarBinding.inflate(LayoutInflater.from(context), this)

    init {
        context
            .theme
            .obtainStyledAttributes(attrs, R.styleable.SumUpHeaderBar, 0, 0)
            .apply {
                // Handles every attribute and then recycles the array. Nothing may read the typed
                // array after handleAttributes returns.
                handleAttributes(this)
            }
    }

    fun setActionEnabled(enabled: Boolean) {
        setActionItemEnabled(enabled)
    }

    fun setStyle(headerBarStyle: SumUpHeaderBarStyle) {
        setHeaderBarStyle(headerBarStyle)
    }

    fun setTitle(titleText: CharSequence?) {
        setTitleText(titleText)
    }

    fun setSuperscriptTitle(superscriptTitle: CharSequence?) {
        setSuperscriptTitleText(superscriptTitle)
    }

    fun setTitleAndSuperscriptStyles(style: SumUpHeaderBarTitleSuperscriptTitleStyle) {
        setTitleSuperscriptTitleStyle(style)
    }

    fun setActionIcon(@DrawableRes resourceId: Int) {
        setActionItemIcon(resourceId)
    }

    fun setActionIcon(drawableIcon: Drawable?) {
        setActionItemIcon(drawableIcon)
    }

    fun setOverflowMenuIcon(@DrawableRes resourceId: Int) {
        setOverflowMenuItem(resourceId)
    }

    fun setOverflowMenuIcon(drawableIcon: Drawable?) {
        setOverflowMenuItem(drawableIcon)
    }

    fun setOnActionItemClickListener(action: () -> Unit) {
        binding.actionItem.setOnClickListener { action() }
    }

    /**
     * All three navigation views get the same action, because the style decides which of them is
     * visible.
     */
    fun setNavigationOnClickListener(action: () -> Unit) {
        binding.navigationIcon.setOnClickListener { action() }
        binding.chevronNavigationIcon.setOnClickListener { action() }
        binding.homeNavigationIcon.setOnClickListener { action() }
    }

    fun setOnOverflowMenuItemClickListener(action: () -> Unit) {
        binding.overflowMenuItem.setOnClickListener { action() }
    }

    fun setOnScrollHeaderBarDividingLine(scrollView: ScrollView? = null, nestedScrollView: NestedScrollView? = null) {
        // A default background is set only when none exists. Elevation casts no shadow while a
        // view has no background, since the default outline comes from the background.
        if (background == null) setBackgroundColor(ViewUtils.getColorFromAttr(context, R.attr.circuitUi_tokens_background_Normal))
        // setOnScrollChangeListener replaces any listener already on the scroll view. Passing both
        // views wires both, and passing neither only applies the background.
        scrollView?.setOnScrollChangeListener { _, _, scrollY, _, _ -> setElevation(scrollY) }
        nestedScrollView?.setOnScrollChangeListener { _, _, scrollY, _, _ -> setElevation(scrollY) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height always comes from the theme's actionBarSize, whatever height the parent
        // offers.
        val actionBarHeight = ViewUtils.obtainDimenAttributeValueInPx(context, R.attr.actionBarSize)

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(actionBarHeight.toInt(), MeasureSpec.EXACTLY)
        )
    }

    /**
     * Text is set before handleHeaderBarTitleSuperscriptTitleStyle runs, so the style step only
     * restyles the two text views and never changes their visibility. The enabled state is applied
     * last, after the icon.
     */
    private fun handleAttributes(typedArray: TypedArray) {
        handleSuperscriptTitle(typedArray)
        handleTitle(typedArray)
        handleActionItemIcon(typedArray)
        handleOverflowMenuItemIcon(typedArray)
        handleHeaderBarStyle(typedArray)
        handleHeaderBarTitleSuperscriptTitleStyle(typedArray)
        handleActionItemEnabled(typedArray)

        typedArray.recycle()
    }

    private fun handleActionItemEnabled(typedArray: TypedArray) {
        // The default is true, so an action item with no attribute stays enabled at full alpha.
        val isEnabled = typedArray.getBoolean(R.styleable.SumUpHeaderBar_sumupHeaderBarActionItemEnabled, true)
        setActionEnabled(isEnabled)
    }

    private fun handleActionItemIcon(typedArray: TypedArray) {
        val iconResId = TypedValue()
        // If the attribute is absent, the TypedValue keeps resourceId 0, and setActionItemIcon
        // then hides the action item.
        typedArray.getValue(R.styleable.SumUpHeaderBar_sumupHeaderBarActionItemIcon, iconResId)
        setActionItemIcon(iconResId.resourceId)
    }

    private fun handleOverflowMenuItemIcon(typedArray: TypedArray) {
        val iconResId = TypedValue()
        typedArray.getValue(R.styleable.SumUpHeaderBar_sumupHeaderBarOverflowMenuItemIcon, iconResId)
        setOverflowMenuItem(iconResId.resourceId)
    }

    private fun handleHeaderBarStyle(typedArray: TypedArray) {
        // An unset attribute falls back to Navigational's attributeValue.
        val headerBarStyle = typedArray.getInt(
            R.styleable.SumUpHeaderBar_sumupHeaderBarStyle,
            SumUpHeaderBarStyle.Navigational.attributeValue
        )
        // first() throws NoSuchElementException when no enum entry has a matching attributeValue,
        // so the XML value must be one the enum defines.
        val style = SumUpHeaderBarStyle.values().first {
            it.attributeValue == headerBarStyle
        }
        setHeaderBarStyle(style)
    }

    private fun handleHeaderBarTitleSuperscriptTitleStyle(typedArray: TypedArray) {
        val titleAndSuperscriptStyle = typedArray.getInt(
            R.styleable.SumUpHeaderBar_sumupHeaderBarTitleSuperscriptTitleStyle,
            SumUpHeaderBarTitleSuperscriptTitleStyle.Normal.attributeValue
        )
        // Same lookup as the header style: if no entry matches the XML integer, first() throws.
        val style = SumUpHeaderBarTitleSuperscriptTitleStyle.values.first {
            it.attributeValue == titleAndSuperscriptStyle
        }
        setTitleSuperscriptTitleStyle(style)
    }

    private fun handleSuperscriptTitle(typedArray: TypedArray) {
        val superscriptTitle = typedArray.getString(R.styleable.SumUpHeaderBar_sumupHeaderBarSuperscriptTitle)
        setSuperscriptTitleText(superscriptTitle)
    }

    private fun handleTitle(typedArray: TypedArray) {
        val title = typedArray.getString(R.styleable.SumUpHeaderBar_sumupHeaderBarTitle)
        setTitleText(title)
    }

    private fun setActionItemEnabled(enabled: Boolean) {
        binding.actionItem.apply {
            setEnabled(enabled)
            // A disabled item stays visible but is dimmed to 38% opacity, and setEnabled(false)
            // stops it from taking clicks.
            alpha = if (enabled) 1.0f else 0.38f
        }
    }

    /**
     * A resource id of 0 counts as "no icon" and hides the item. Any other id shows it with that
     * image.
     */
    private fun setActionItemIcon(@DrawableRes iconRes: Int) {
        if (iconRes == 0) {
            binding.actionItem.gone()
        } else {
            binding.actionItem.setImageResource(iconRes)
            binding.actionItem.visible()
        }
    }

    private fun setActionItemIcon(drawableIcon: Drawable?) {
        if (drawableIcon == null) {
            binding.actionItem.gone()
        } else {
            binding.actionItem.setImageDrawable(drawableIcon)
            binding.actionItem.visible()
        }
    }

    /**
     * The chevron and home icons always share one visibility. They are shown or hidden together,
     * only for the back-to-home style.
     */
    private fun setBackToHomeVisibility(visibility: Int) {
        binding.chevronNavigationIcon.setVisibility(visibility)
        binding.homeNavigationIcon.setVisibility(visibility)
    }

    /**
     * This overload takes an Int and is separate from View.setElevation(Float), which the
     * assignment below calls. For example, scrollY 0 gives 0f and scrollY 1 gives the
     * sumup_header_bar_elevation dimension.
     */
    private fun setElevation(scrollY: Int) {
        elevation = if (scrollY > 0) {
            resources.getDimension(R.dimen.sumup_header_bar_elevation)
        } else {
            0.0f
        }
    }

    private fun setHeaderBarStyle(headerBarStyle: SumUpHeaderBarStyle) {
        // The when covers all three styles. Navigational and Closable take the same path and
        // differ only in the icon that the enum carries.
        when (headerBarStyle) {
            SumUpHeaderBarStyle.Navigational -> setUpPrimaryNavigationType(headerBarStyle.navigationIcon)
            SumUpHeaderBarStyle.Closable -> setUpPrimaryNavigationType(headerBarStyle.navigationIcon)
            SumUpHeaderBarStyle.BackToHome -> setUpSecondaryNavigationType(headerBarStyle.navigationIcon)
        }
    }

    private fun setOverflowMenuItem(@DrawableRes iconRes: Int) {
        if (iconRes == 0) {
            binding.overflowMenuItem.gone()
        } else {
            binding.overflowMenuItem.setImageResource(iconRes)
            binding.overflowMenuItem.visible()
        }
    }

    private fun setOverflowMenuItem(drawableIcon: Drawable?) {
        if (drawableIcon == null) {
            binding.overflowMenuItem.gone()
        } else {
            binding.overflowMenuItem.setImageDrawable(drawableIcon)
            binding.overflowMenuItem.visible()
        }
    }

    /**
     * Blank text, such as "  ", is still assigned to the view but hides it, just like null.
     */
    private fun setSuperscriptTitleText(headerSuperscriptTitle: CharSequence?) {
        binding.superscriptTitleText.apply {
            text = headerSuperscriptTitle
            if (headerSuperscriptTitle.isNullOrBlank()) gone() else visible()
        }
    }

    private fun setTitleSuperscriptTitleStyle(style: SumUpHeaderBarTitleSuperscriptTitleStyle) {
        var headlineView = binding.titleText
        var bodyView = binding.superscriptTitleText

        // Swapped reverses the roles, so the superscript line gets the headline appearance and the
        // title gets the body appearance.
        if (style == SumUpHeaderBarTitleSuperscriptTitleStyle.Swapped) {
            headlineView = binding.superscriptTitleText
            bodyView = binding.titleText
        }

        bodyView.apply {
            setTextAppearance(R.style.SumUpTextBody)
            // The size is set after setTextAppearance so the appearance cannot override it.
            // TextView.setTextSize(float) reads the value as sp.
            setTextSize(12f)
        }

        headlineView.apply {
            setTextAppearance(R.style.SumUpTextHeadline_4)
        }
    }

    private fun setTitleText(headerTitle: CharSequence?) {
        binding.titleText.apply {
            text = headerTitle
            if (headerTitle.isNullOrBlank()) gone() else visible()
        }
    }

    /**
     * Hides the chevron and home pair, then shows the single navigation icon with the style's
     * drawable.
     */
    private fun setUpPrimaryNavigationType(navigationIcon: Int) {
        setBackToHomeVisibility(View.GONE)
        binding.navigationIcon.visibility = View.VISIBLE
        binding.navigationIcon.setImageResource(navigationIcon)
    }

    /**
     * Shows both the chevron and the home icon, but only the home icon takes the style's drawable.
     * The chevron keeps its current image.
     */
    private fun setUpSecondaryNavigationType(navigationIcon: Int) {
        binding.navigationIcon.visibility = View.GONE
        setBackToHomeVisibility(View.VISIBLE)
        binding.homeNavigationIcon.setImageResource(navigationIcon)
    }
}
