/*
 * Declares how a feedback mode is chosen, with a companion factory whose create builds a
 * DefaultAccessibilityFeedback from a modes provider and a per-mode configuration lookup; factory
 * returns the companion itself.
 */
package app.cardreader.feedback

import app.cardpayment.AccessibilityMode as FeedbackMode
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode

internal interface AccessibilityFeedback {

    fun getFeedback(): FeedbackMode

    companion object AccessibilityFeedbackFactory {
        val factory: AccessibilityFeedbackFactory get() = this

        fun create(
            modes: AccessibilityModesProvider,
            configurationsProvider: (AccessibilityMode) -> List<AccessibilityConfiguration>
        ): AccessibilityFeedback {
            return DefaultAccessibilityFeedback(
                modes,
                configurationsProvider
            )
        }
    }
}
