package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.fenvevo.designlib.circuitui.databinding.SumupCarouselPaginationItemBinding

/**
 * One dot per page of a [ViewPager]; the dot of the selected page is shown in full, the others
 * faded.
 */
class SumUpCarouselPagination @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    var selectedPage: Int = 0
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /** Makes one dot per page of the pager's adapter and selects the pager's current page. */
    fun attachToViewPager(pager: ViewPager) {
        removeAllViews()
        val count = pager.adapter?.count ?: 0
        repeat(count) {
            SumupCarouselPaginationItemBinding.inflate(LayoutInflater.from(context), this, true)
        }
        selectPage(pager.currentItem, false)
    }

    fun selectPage(position: Int, animate: Boolean) {
        selectedPage = position
        for (index in 0 until childCount) {
            val alpha = if (index == position) SELECTED_ALPHA else UNSELECTED_ALPHA
            val dot = getChildAt(index)
            if (animate) dot.animate().alpha(alpha).start() else dot.alpha = alpha
        }
    }

    private companion object {
        const val SELECTED_ALPHA = 1f
        const val UNSELECTED_ALPHA = 0.3f
    }
}
