package app.presentation

import analytics.ColorRes

/**
 * Represents the indicator of the severity for the message in the various view
 * components.
 *
 * @param value
 * The integer value of the severity attribute.
 * @param colorResId
 * The color resource for the severity.
 */
enum class Severity(val value: Int, val colorResId: Int) {
  /**
   * Each value must stay unique, because fromValue returns the first entry that matches.
   */
  DEFAULT(0, ColorRes.severityDefault),

  INFO(1, ColorRes.severityInfo),

  SUCCESS(2, ColorRes.severitySuccess),

  HIGHLIGHT(3, ColorRes.severityHighlight),

  WARNING(4, ColorRes.severityWarning),

  ERROR(5, ColorRes.severityError);

  companion object Lookup {
    /**
     * Returns the severity with the given value, or [DEFAULT] if there is none.
     */
    fun fromValue(value: Int): Severity {
      // This scans all six entries, so an unknown value such as -1 yields DEFAULT instead of
      // throwing.
      return values().firstOrNull {
        it.value == value
      } ?: DEFAULT
    }
  }
}
