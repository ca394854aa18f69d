package com.torlatro.sdk.feature.cardreader.ui.util

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/**
 * Utility class for handling multiple delegates for a single view.
 * Does not preprocess the delegates, which might be needed if delegates
 * are nested with intended, non-mutually-exclusive, intersecting areas.
 */
class MultiTouchDelegate(
    view: View,
    private vararg val delegates: TouchDelegate
) : TouchDelegate(Rect(), view) {

    override fun onTouchEvent(e: MotionEvent): Boolean {
        var ret = false
        val x = e.x
        val y = e.y
        for (delegate in delegates) {
            // Each delegate may move the event's location, so it is reset to the original
            // coordinates first.
            e.setLocation(x, y)
            // Every delegate sees the event; the result is true if any of them handled it.
            ret = delegate.onTouchEvent(e) || ret
        }
        return ret
    }
}
