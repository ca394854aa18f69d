/*
 * Names four high-contrast color schemes that can be used wherever an AccessibilityConfiguration
 * is expected.
 */
package cardreader

enum class HighContrastScheme : AccessibilityConfiguration {
    HighContrastWhiteOnBlack,
    HighContrastBlackOnYellow,
    HighContrastBlackOnWhite,
    HighContrastWhiteOnBlue
}
