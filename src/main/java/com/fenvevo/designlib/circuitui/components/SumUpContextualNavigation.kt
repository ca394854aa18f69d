/*
 * Each tab is an AppCompatTextView child, created by setItemCount, and its click listener captures
 * the tab's index. A click first updates selectedIndex and then tells onTabClickedListener.
 * Setting selectedIndex or changing the tab count reruns refreshSelection, which recolours every
 * tab from theme attributes. setItems sizes the row first, then writes each label and icon, and
 * clears any icon left over from an earlier item.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/**
 * A vertical row of navigation tabs, each an icon over a label; one tab is selected.
 */
class SumUpContextualNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    data class Item(val label: CharSequence?, val icon: Drawable?)

    /** Called with the tapped tab's index and whether that tab was already selected. */
    var onTabClickedListener: ((Int, Boolean) -> Unit)? = null

    /**
     * Any value is accepted; one with no matching tab, such as NO_SELECTION or an index past the
     * end, leaves every tab unselected.
     */
    var selectedIndex: Int = NO_SELECTION
        set(value) {
            field = value
            refreshSelection()
        }

    init {
        orientation = VERTICAL
    }

    fun setItems(vararg items: Item) {
        setItemCount(items.size)
        items.forEachIndexed { index, item ->
            setItemLabelAt(index, item.label)
            val icon = item.icon
            if (icon != null) setItemIconAt(index, icon) else tabAt(index).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }
    }

    /** Adds or removes tabs so that there are [count]; tabs that stay keep their label and icon. */
    fun setItemCount(count: Int) {
        // Tabs are removed only from the end, and each new tab gets its own position as its index,
        // so the index a listener captured always equals that tab's position.
        while (childCount > count) removeViewAt(childCount - 1)
        while (childCount < count) addView(createTab(childCount))
        refreshSelection()
    }

    fun setItemLabelAt(index: Int, label: CharSequence?) {
        tabAt(index).text = label
    }

    fun setItemIconAt(index: Int, icon: Drawable) {
        tabAt(index).setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null)
    }

    /**
     * An index with no tab makes getChildAt return null, and this cast then throws, so the count
     * must be set before labels or icons.
     */
    private fun tabAt(index: Int) = getChildAt(index) as AppCompatTextView

    private fun createTab(index: Int) = AppCompatTextView(context).apply {
        gravity = Gravity.CENTER
        setTextAppearance(R.style.SumUpTextBody_2_Subtle)
        setOnClickListener {
            val wasSelected = selectedIndex == index
            // Tapping the tab that is already selected still reruns refreshSelection, and the
            // listener then gets wasSelected as true.
            selectedIndex = index
            onTabClickedListener?.invoke(index, wasSelected)
        }
    }

    private fun refreshSelection() {
        for (index in 0 until childCount) {
            val selected = index == selectedIndex
            tabAt(index).isSelected = selected
            tabAt(index).setTextColor(
                ViewUtils.getColorFromAttr(
                    context,
                    if (selected) R.attr.circuitUi_tokens_foreground_Accent else R.attr.circuitUi_tokens_foreground_Normal,
                ),
            )
        }
    }

    companion object {
        /**
         * -1 matches no child index, so every tab is drawn in the normal colour.
         */
        const val NO_SELECTION = -1
    }
}
