package app.cardreader.feedback

import app.cardpayment.FeedbackMode
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode

/**
 * Chooses the feedback mode from the enabled accessibility modes.
 */
interface AccessibilityFeedback {

    fun getFeedback(): FeedbackMode

    companion object AccessibilityFeedbackFactory {
        /**
         * The configurator is called with the single chosen mode, not with every mode.
         */
        fun create(
            accessibilityServicesProxy: AccessibilityModesProvider,
            accessibilityConfigurator: (AccessibilityMode) -> List<AccessibilityConfiguration>
        ): AccessibilityFeedback {
            return DefaultAccessibilityFeedback(
                accessibilityServicesProxy,
                accessibilityConfigurator
            )
        }
    }
}
