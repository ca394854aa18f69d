/*
 * Combines a ViewPager2 with a page indicator. setContent loads the items, shows the indicator
 * only when there is more than one page, binds it through a wrapper and refreshes the page labels.
 * Page changes refresh the labels and go to a listener registered through observeLifecycle, which
 * is cleared when the owner is destroyed. The indicator's navigation arrows are hidden only in
 * portrait with normal font scale and no accessibility service running, and this is checked again
 * on configuration changes.
 */
package com.torlatro.sdk.feature.qrc.ui.activation

import accessibility.isLargeFontScale
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalsavel.ui.components.pagerindicator.OttoPagerIndicator
import com.torlatro.sdk.feature.qrc.ui.observer.runOnDestroy
import nl.BoolResources
import nl.IdResources
import nl.LayoutResources
import nl.StringResources
import ui.activation.ItemAdapter
import ui.activation.ItemList
import ui.activation.PagerWrapper
import ui.ext.isAccessibilityServiceEnabled

/**
 * A viewpager with a pager indicator
 *
 * @property pager the viewpager
 * @property indicator the pager indicator
 * @property adapter the pager item adapter
 * @property pageListener listener notified when a page is selected
 */
internal class ActivationPagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private val pager: ViewPager2
    private val indicator: OttoPagerIndicator
    private val adapter = ItemAdapter()
    private val indicatorBinder: PagerWrapper
    private var pageListener: PageSelectionListener? = null

    init {
        inflate(context, LayoutResources.activationPagerView, this)
        pager = findViewById(IdResources.viewPager)
        indicator = findViewById(IdResources.pagerIndicator)

        // The indicator stays invisible until setContent knows how many pages there are.
        indicator.visibility = View.INVISIBLE
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updatePageLabels()
                // With zero or one page the listener is never called. With three pages, position 2
                // reports isLastPage as true.
                if (adapter.itemCount > 1) {
                    pageListener?.onPageSelected(position, position == adapter.itemCount - 1)
                }
            }
        })

        // The wrapper is created once, after the adapter is attached, and every setContent call
        // reuses it.
        indicatorBinder = PagerWrapper(pager, adapter)

        // remove pager overscroll behaviour
        pager.getChildAt(0).let {
            // ViewPager2 holds its pages in an internal RecyclerView as its first child. The type
            // check leaves overscroll untouched if that child is something else.
            if (it is RecyclerView) {
                it.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            }
        }
        updateIndicatorVisibility()
    }

    fun setContent(content: ItemList) {
        adapter.itemList = content
        // The whole list is replaced, so a full refresh is used instead of per-item notifications.
        adapter.notifyDataSetChanged()
        indicator.visibility = if (adapter.itemCount > 1) View.VISIBLE else View.INVISIBLE
        indicator.setViewPager(indicatorBinder)
        updatePageLabels()
    }

    /**
     * Observing the lifecycle of the host
     */
    fun observeLifecycle(owner: LifecycleOwner, listener: PageSelectionListener) {
        // The listener is cleared only if it is still the one this owner registered. A newer
        // listener from a recreated view is not removed when the old owner is destroyed.
        owner.lifecycle.runOnDestroy {
            if (pageListener == listener) pageListener = null
        }
        // register listener
        pageListener = listener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateIndicatorVisibility()
    }

    private fun updateIndicatorVisibility() {
        val isPortrait = resources.getBoolean(BoolResources.isPortrait)
        val hideNavigation =
            isPortrait && !context.isLargeFontScale() && !context.isAccessibilityServiceEnabled()
        indicator.setNavigatorsHidden(hideNavigation)
    }

    private fun updatePageLabels() {
        // currentItem counts from zero, so the labels use one-based numbers: on the second of
        // three pages they read "2" and "3".
        val currentItem = (pager.currentItem + 1).toString()
        val total = (adapter.itemCount).toString()
        indicator.setRightDescription(context.getString(StringResources.pagerRightDescription, currentItem, total))
        indicator.setLeftDescription(context.getString(StringResources.pagerLeftDescription, currentItem, total))
    }

    interface PageSelectionListener {
        fun onPageSelected(position: Int, isLastPage: Boolean)
    }
}
