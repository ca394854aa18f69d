/*
 * Presents a ViewPager2 through the older ViewPager API, so code written against ViewPager can
 * drive and observe it. Reads and writes of the current item go straight to the wrapped
 * ViewPager2. The adapter only reports the ItemAdapter's count. Page-change listeners are
 * collected by PageChangeDispatcher, which translates ViewPager2 callbacks into ViewPager ones.
 */
package ui.activation

import android.annotation.SuppressLint
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

@SuppressLint("ViewConstructor")
internal class PagerWrapper(
    private val viewPager: ViewPager2,
    itemAdapter: ItemAdapter
) : ViewPager(viewPager.context) {
    private val dispatcher = PageChangeDispatcher(viewPager)
    private val adapter = ItemPagerAdapter(itemAdapter)

    /**
     * Supplies only the page count, which mirrors itemAdapter.itemCount; isViewFromObject answers
     * true for every pair.
     */
    private class ItemPagerAdapter(private val itemAdapter: ItemAdapter) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean = true
        override fun getCount(): Int = itemAdapter.itemCount
    }

    /**
     * Registers itself on the ViewPager2 when the listener set reaches one entry and unregisters
     * when the set drops to zero, so no callback is attached while nobody is listening.
     */
    private class PageChangeDispatcher(private val viewPager: ViewPager2) :
        ViewPager2.OnPageChangeCallback() {
        private val listeners = mutableSetOf<ViewPager.OnPageChangeListener>()

        fun addListener(listener: ViewPager.OnPageChangeListener) {
            listeners.add(listener)
            if (listeners.size == 1) {
                viewPager.registerOnPageChangeCallback(this)
            }
        }

        fun removeListener(listener: ViewPager.OnPageChangeListener) {
            listeners.remove(listener)
            if (listeners.size == 0) {
                viewPager.unregisterOnPageChangeCallback(this)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Maps each ViewPager2 scroll state to its ViewPager counterpart; any other value is
            // not forwarded.
            val pageState = when (state) {
                ViewPager2.SCROLL_STATE_IDLE -> ViewPager.SCROLL_STATE_IDLE
                ViewPager2.SCROLL_STATE_DRAGGING -> ViewPager.SCROLL_STATE_DRAGGING
                ViewPager2.SCROLL_STATE_SETTLING -> ViewPager.SCROLL_STATE_SETTLING
                else -> null
            }
            if (pageState != null) {
                listeners.forEach { it.onPageScrollStateChanged(pageState) }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            listeners.forEach { it.onPageScrolled(position, positionOffset, positionOffsetPixels) }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            listeners.forEach { it.onPageSelected(position) }
        }
    }

    override fun addOnPageChangeListener(listener: OnPageChangeListener) =
        dispatcher.addListener(listener)

    override fun removeOnPageChangeListener(listener: OnPageChangeListener) =
        dispatcher.removeListener(listener)

    /**
     * Both delegate to the ViewPager2, so the ViewPager superclass's own current item is not used.
     */
    override fun setCurrentItem(item: Int) = viewPager.setCurrentItem(item)
    override fun getCurrentItem(): Int = viewPager.currentItem
    override fun getAdapter(): PagerAdapter? = adapter
}
