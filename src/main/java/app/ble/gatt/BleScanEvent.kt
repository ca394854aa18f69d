/*
 * Carries a timestamp with an optional scan event and an optional exception, both null by default.
 */
package app.ble.gatt

import bluetooth.ScanEvent

data class BleScanEvent(val timestamp: Long, val event: ScanEvent? = null, val exception: Exception? = null)
