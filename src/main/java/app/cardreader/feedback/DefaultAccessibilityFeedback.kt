/*
 * Chooses the feedback mode for the current accessibility state. It asks the modes provider for
 * modes, picks one, asks the configurator for that mode's configurations, and wraps the first
 * high-contrast scheme it finds; every other outcome yields DefaultMode.
 */
package app.cardreader.feedback

import app.cardpayment.AccessibilityMode as FeedbackMode
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import cardreader.HighContrastScheme

internal class DefaultAccessibilityFeedback constructor(
    private val servicesProxy: AccessibilityModesProvider,
    private val configurator: (AccessibilityMode) -> List<AccessibilityConfiguration>
) : AccessibilityFeedback {

    override fun getFeedback(): FeedbackMode {
        val modes = servicesProxy.getModes()
        if (modes.isEmpty()) {
            return FeedbackMode.DefaultMode
        }
        // Speech wins wherever it sits in the list: modes [A, Speech] pick Speech, while [A, B]
        // pick A.
        val mode = if (modes.contains(AccessibilityMode.Speech)) {
            AccessibilityMode.Speech
        } else modes.firstOrNull() ?: return FeedbackMode.DefaultMode

        // Configurations that are not a HighContrastScheme are ignored, so a chosen mode with none
        // still falls back to DefaultMode.
        val ContrastMode = configurator(mode).filterIsInstance<HighContrastScheme>().firstOrNull()
            ?: return FeedbackMode.DefaultMode
        return FeedbackMode.HighContrastMode(ContrastMode)
    }
}
