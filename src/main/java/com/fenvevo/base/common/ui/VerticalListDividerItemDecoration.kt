package com.fenvevo.base.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.fenvevo.base.common.R

/**
 * Simple [RecyclerView.ItemDecoration] that adds vertical spacing around each item and can draw a
 * divider background with custom margins below the items.
 *
 * @param context is the activity context.
 * @param startMargin margin of the divider from the beginning of the screen.
 * @param endMargin margin of the divider from the end of the screen
 * @param verticalSpaceHeight vertical space added above and below each item; the divider is drawn
 * below this space.
 * @param showDivider whether dividers are drawn at all.
 * @param showLastDivider whether a divider is drawn below the last item.
 */
class VerticalListDividerItemDecoration(
    context: Context,
    private val startMargin: Int = 0,
    private val endMargin: Int = 0,
    private val verticalSpaceHeight: Int = 0,
    private val showDivider: Boolean = true,
    private val showLastDivider: Boolean = true,
) : RecyclerView.ItemDecoration() {
    /**
     * Resolved once at construction; onDrawOver assumes it is non-null.
     */
    private val divider: Drawable? = ResourcesCompat.getDrawable(
        context.resources,
        R.drawable.vertical_list_divider_background,
        null,
    )

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // Applied to both sides, so neighbouring items are 2 × verticalSpaceHeight apart.
        outRect.bottom = verticalSpaceHeight
        outRect.top = verticalSpaceHeight
    }

    /**
     * Drawn after the children, so the divider paints on top of item views.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!showDivider) return

        val left = startMargin
        // The right edge honours the parent's right padding plus endMargin. The left edge is
        // startMargin alone.
        val right = parent.width - parent.paddingRight - endMargin
        var dividerTop: Int
        var dividerBottom: Int
        val lastIndex = if (showLastDivider) 0 else -1
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val itemPosition = parent.getChildAdapterPosition(child)
            // Negative positions get no divider. With no layout manager the compared value is 0,
            // so position 0 is skipped.
            if (itemPosition >= 0 &&
                itemPosition != (parent.layoutManager?.let { it.itemCount + lastIndex } ?: 0)
            ) { // Skips the last item unless showLastDivider is set
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The divider begins below the bottom margin and the spacing, e.g. bottom 200,
                // margin 0, space 8 gives top 208.
                dividerTop =
                    child.bottom + params.bottomMargin + verticalSpaceHeight
                dividerBottom = dividerTop + divider!!.intrinsicHeight
                divider.setBounds(left, dividerTop, right, dividerBottom)
                divider.draw(c)
            }
        }
    }
}
