package cardreader

/**
 * An accessibility setting a payment can run with: one of the HighContrastScheme colour schemes, or
 * SpeechConfiguration.
 */
interface AccessibilityConfiguration
