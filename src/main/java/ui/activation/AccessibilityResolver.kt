/*
 * Chooses Default only when the defaultActivationFlow flag is true, no accessibility service is
 * enabled and the font scale is not large. For example, the flag set to true together with a large
 * font still gives Accessibility.
 */
package ui.activation

import accessibility.isLargeFontScale
import android.content.Context
import res.BoolResources
import ui.ext.isAccessibilityServiceEnabled

internal fun Context.resolveAccessibilityMode(): AccessibilityMode {
    val isDefaultFlow = resources.getBoolean(BoolResources.defaultActivationFlow)
    val isServiceEnabled = isAccessibilityServiceEnabled()
    val isLargeFont = isLargeFontScale()
    return if (isDefaultFlow && !isServiceEnabled && !isLargeFont) {
        AccessibilityMode.Default
    } else {
        AccessibilityMode.Accessibility
    }
}
