/*
 * Gives every RecyclerView item the same offset on all four sides, so two neighbouring items end
 * up twice the padding apart while the outer edges get single padding.
 */
package com.fenvevo.base.common.ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecorator(private val padding: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        outRect.apply {
            top = padding
            bottom = padding
            left = padding
            right = padding
        }
    }
}
