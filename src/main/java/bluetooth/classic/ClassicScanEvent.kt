/*
 * Carries an optional scan event or an optional error; both default to null.
 */
package bluetooth.classic

import bluetooth.ScanEvent

data class ClassicScanEvent(val item: ScanEvent? = null, val error: Exception? = null)
