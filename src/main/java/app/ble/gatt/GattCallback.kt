/*
 * Callback for a UuidChannel that receives byte values, errors and a completion signal.
 */
package app.ble.gatt

import bluetooth.UuidChannel

interface GattCallback : UuidChannel {
	fun onValue(value: ByteArray)
	fun onError(error: Throwable)
	fun onComplete()
}
