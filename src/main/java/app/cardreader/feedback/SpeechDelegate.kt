/*
 * Speech output contract: announce messages by id, pluralize numbers, apply nullable settings.
 */
package app.cardreader.feedback

import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode

interface SpeechDelegate {
    fun announce(id: Long, message: CharSequence)

    fun pluralize(number: Long): String

    fun configure(mode: AccessibilityMode?, config: AccessibilityConfiguration?)
}
