/*
 * A single stateless AccessibilityConfiguration instance for speech, unlike the four values of
 * HighContrastScheme.
 */
package cardreader

object SpeechConfiguration : AccessibilityConfiguration
