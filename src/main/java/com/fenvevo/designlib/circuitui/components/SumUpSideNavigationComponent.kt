/*
 * Inflates one of two side-navigation layouts, chosen by a style attribute, into this
 * ConstraintLayout. Its setters then push a SumUpTabletSideNavigationConfig and click listeners
 * onto the inflated child views. The child views are looked up lazily by id, so they resolve only
 * on first use after init has inflated a layout, and each layout needs every id used here.
 * setConfiguration applies the top icon, chevron and contextual-navigation visibility, menu items
 * and bottom icon in that order. The selection and click setters forward directly to the
 * SumUpContextualNavigation.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpContextualNavigationStyle
import com.fenvevo.designlib.circuitui.models.SumUpTabletSideNavigationConfig
import com.fenvevo.designlib.circuitui.models.getSumUpContextualNavigationStyleFromIndex

internal class SumUpSideNavigationComponent(
    context: Context,
    attributes: AttributeSet?,
    defStyleAttr: Int
) : ConstraintLayout(context, attributes, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet?) : this(context, attributes, 0)

    /**
     * The lazy lookup runs on first access and caches the result, so it must not run before the
     * layout is inflated in init.
     */
    private val topView: LinearLayout by lazy { findViewById(R.id.side_nav_top_view) }
    private val backChevron: ImageView by lazy { findViewById(R.id.side_nav_chevron) }
    private val topIcon: ImageView by lazy { findViewById(R.id.side_nav_top_icon) }
    private val contextualNavigation: SumUpContextualNavigation by lazy {
        findViewById(R.id.side_nav_contextual_navigation)
    }
    private val bottomIcon: ImageView by lazy { findViewById(R.id.side_nav_bottom_icon) }

    init {
        val styleableAttributes = context.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpSideNavigationComponent,
            defStyleAttr,
            0
        )
        try {
            // getSumUpContextualNavigationStyleFromIndex turns the integer into a style. If the
            // attribute is absent, 0 is passed.
            val styleIndex = styleableAttributes.getInt(
                R.styleable.SumUpSideNavigationComponent_sumupContextualNavigationStyle,
                0
            )
            when (getSumUpContextualNavigationStyleFromIndex(styleIndex)) {
                SumUpContextualNavigationStyle.NORMAL -> {
                    // Passing this as the root attaches the inflated views directly as children of
                    // this component.
                    inflate(context, R.layout.sumup_side_navigation_component_normal, this)
                }
                SumUpContextualNavigationStyle.ICONS_ONLY -> {
                    inflate(context, R.layout.sumup_side_navigation_component_icons_only, this)
                }
            }
        } finally {
            // The finally block makes sure the TypedArray is recycled even if inflation throws.
            styleableAttributes.recycle()
        }
    }

    private fun setBackChevronVisibility(isVisible: Boolean) {
        // GONE, not INVISIBLE, so a hidden chevron takes up no layout space.
        backChevron.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A null array id does nothing. Otherwise the item count is set to the array length before
     * icons are assigned by index. An entry whose drawable comes back null is skipped, and that
     * slot keeps its current icon.
     */
    private fun setContextualNavigationIcons(iconsArrayId: Int?) {
        iconsArrayId?.let {
            val typedArray = context.resources.obtainTypedArray(it)
            contextualNavigation.setItemCount(typedArray.length())

            repeat(typedArray.length()) { index ->
                val iconResourceId = typedArray.getResourceId(index, 0)
                val drawable = AppCompatResources.getDrawable(context, iconResourceId)
                drawable?.let {
                    contextualNavigation.setItemIconAt(index, drawable)
                }
            }
            // The array is recycled only after every index has been read.
            typedArray.recycle()
        }
    }

    private fun setContextualNavigationLabels(labelsArrayId: Int?) {
        labelsArrayId?.let {
            // The label array's size becomes the item count, then each label is set at its own
            // index.
            val stringArray = context.resources.getStringArray(it)
            contextualNavigation.setItemCount(stringArray.size)

            stringArray.forEachIndexed { index, label ->
                contextualNavigation.setItemLabelAt(index, label)
            }
        }
    }

    private fun setContextualNavigationVisibility(isVisible: Boolean) {
        contextualNavigation.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setConfiguration(config: SumUpTabletSideNavigationConfig) {
        // A null topIconDrawable or bottomIconDrawable leaves the current image in place instead
        // of clearing it.
        config.topIconDrawable?.let { topIcon.setImageResource(it) }
        setBackChevronVisibility(config.isBackChevronVisible)
        setContextualNavigationVisibility(config.isContextualNavigationVisible)
        // The list is spread into the vararg parameter of setItems.
        contextualNavigation.setItems(*config.menuItems.toTypedArray())
        config.bottomIconDrawable?.let { bottomIcon.setImageResource(it) }
    }

    /**
     * The listener is set on the whole top container, so a tap anywhere in it, not just on the
     * icon, triggers the action.
     */
    fun setTopButtonListener(action: () -> Unit) = topView.setOnClickListener { action() }

    fun setBottomButtonListener(action: () -> Unit) = bottomIcon.setOnClickListener { action() }

    fun setContextualNavigationSelectedItem(index: Int) {
        // The index is forwarded as-is to the navigation's selectedIndex.
        contextualNavigation.selectedIndex = index
    }

    fun setContextualNavigationClickListener(onTabClickedListener: (Int, Boolean) -> Unit) {
        // This replaces any listener set earlier. The Int and Boolean arguments are whatever
        // SumUpContextualNavigation passes when a tab is clicked.
        contextualNavigation.onTabClickedListener = onTabClickedListener
    }
}
