/*
 * Turns a double tap into a click on the view the helper view reports as hovered.
 */
package app.clickable

import android.view.GestureDetector
import android.view.MotionEvent
import com.torlatro.sdk.feature.cardreader.models.view.AccessibilityHelperView

internal class AccessibilityDoubleTapListener(
    private val helperView: AccessibilityHelperView
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        val hoveredView = helperView.hoveredView ?: return false
        // Cleared even when the view can't be clicked, so each hover is used by one double tap at
        // most.
        helperView.hoveredView = null

        return if (hoveredView.isEnabled && hoveredView.isClickable) {
            hoveredView.performClick()
            true
        } else {
            false
        }
    }
}
