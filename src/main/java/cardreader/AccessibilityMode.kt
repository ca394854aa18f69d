/*
 * Names the two accessibility modes a provider can report, high contrast and speech.
 */
package cardreader

enum class AccessibilityMode { HighContrast, Speech }
