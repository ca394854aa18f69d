/*
 * Lazily derives a child logger named Scanner from the Bluetooth logger and exposes it as a
 * Logger2 companion extension.
 */
package bluetooth

import app.logging3.Logger as Logger2

private val scannerLazy = lazy { Logger2.bluetooth.get("Scanner") }
internal val Logger2.Companion.bluetoothScanner: Logger2 get() = scannerLazy.value
