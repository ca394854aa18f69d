/*
 * Extends the speech delegate with the reader's accessibility controls: listing modes and their
 * configurations, starting and stopping touch setup, toggling visibility and opening a timed
 * session.
 */
package app.payment.state

import app.cardreader.feedback.SpeechDelegate
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import java.util.concurrent.TimeUnit

internal interface AccessibilityController : SpeechDelegate {
    fun availableConfigurationsForAccessibilityMode(mode: AccessibilityMode): List<AccessibilityConfiguration>

    fun start()

    fun stop()

    fun availableAccessibilityModes(): List<AccessibilityMode>

    fun setVisible(visible: Boolean)

    fun startSession(timeout: Long, unit: TimeUnit): AccessibilitySession?
}
