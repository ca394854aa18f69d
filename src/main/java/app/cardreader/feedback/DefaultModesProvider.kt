/*
 * Returns accessibility modes only while the system reports accessibility as on with at least one
 * enabled service; otherwise it returns an empty list, which DefaultAccessibilityFeedback turns
 * into its default mode.
 */
package app.cardreader.feedback

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityManager
import cardreader.AccessibilityMode

internal class DefaultModesProvider constructor(
    private val context: Context,
    private val modes: () -> List<AccessibilityMode>
) : AccessibilityModesProvider {

    private fun isAccessibilityServiceEnabled(): Boolean {
        val a11yManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE)
            as AccessibilityManager
        // FEEDBACK_ALL_MASK counts enabled services of every feedback type, so any single running
        // service satisfies the check.
        val serviceTypes = AccessibilityServiceInfo.FEEDBACK_ALL_MASK
        val services = a11yManager.getEnabledAccessibilityServiceList(serviceTypes)
        return a11yManager.isEnabled && services.isNotEmpty()
    }

    override fun getModes(): List<AccessibilityMode> {
        return if (isAccessibilityServiceEnabled()) {
            // The supplier runs on every call and nothing is cached, so each result reflects the
            // supplier at that moment.
            this.modes.invoke()
        } else {
            emptyList()
        }
    }
}
