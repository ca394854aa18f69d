/*
 * Turns taps into actions on the helper's highlighted view. A double tap clicks the view with
 * haptic feedback, and a single tap announces its content description. Both clear the highlight
 * first, so a second tap needs a new highlight.
 */
package app.ui.theming

import android.os.Build
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import com.torlatro.sdk.feature.tipping.ui.utils.SeeingImpairedHelperView

internal class SeeingImpairedTapListener(
    private val helper: SeeingImpairedHelperView,
) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Auto click on highlighted element.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        val element = helper.highlightedView ?: return false

        // The highlight is cleared before the checks below, so a disabled or non-clickable element
        // still loses it.
        helper.highlightedView = null

        if (!element.isEnabled || !element.isClickable) return false

        // CONTEXT_CLICK exists only from API 23. The two flags make the feedback play even if the
        // view or the system has haptics turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            helper.performHapticFeedback(
                HapticFeedbackConstants.CONTEXT_CLICK,
                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING or HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING,
            )
        }

        element.performClick()

        return true
    }

    /**
     * Announces the content description of the highlighted element.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val element = helper.highlightedView ?: return false

        helper.highlightedView = null

        if (!element.isEnabled || !element.isClickable || element.contentDescription.isNullOrEmpty()) {
            return false
        }

        // The view id, widened to Long, is passed as the announcement id. Returning true consumes
        // the tap.
        helper.announce(element.id.toLong(), element.contentDescription.toString())

        return true
    }
}
