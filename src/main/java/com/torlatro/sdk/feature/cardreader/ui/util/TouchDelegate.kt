package com.torlatro.sdk.feature.cardreader.ui.util

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import ui.ext.dpToPx

/**
 * Returns a [TouchDelegate] which expands the [view]'s touch area to at least
 * `48dp` in height and width.
 */
fun createExpandedTouchDelegate(
    view: View
): TouchDelegate =
    Rect().let {
        // The hit rect is in the parent's coordinates, so the delegate belongs on the parent.
        view.getHitRect(it)

        // Determine the current height of the hit rectangle, and determine
        // if it is smaller than the target size (48dp):
        val targetSizePx = view.context.dpToPx(48)
        val currentHeight = (it.bottom - it.top).toFloat()
        if (targetSizePx > currentHeight) {
            // The +1 covers integer truncation. Example: target 96 px and height 40 px give diff
            // 29, so height becomes 98.
            val diff = ((targetSizePx - currentHeight) / 2).toInt() + 1

            // Expand the target size of the rectangle on the Y axis to account
            // for a minimum height of 48dp:
            it.top -= diff
            it.bottom += diff
        }

        // Determine the current width of the hit rectangle, and determine
        // if it is smaller than the target size (48dp):
        val currentWidth = (it.right - it.left).toFloat()
        if (targetSizePx > currentWidth) {
            // Same rule as for height: 30 px wide with a 96 px target becomes 30 + 2 × 34 = 98 px.
            val diff = ((targetSizePx - currentWidth) / 2).toInt() + 1

            // Expand the target size of the rectangle on the X axis to account
            // for a minimum width of 48dp:
            it.left -= diff
            it.right += diff
        }

        TouchDelegate(it, view)
    }
