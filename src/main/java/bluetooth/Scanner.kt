package bluetooth

import app.logging3.Logger as Logger2

/**
 * Created on first use and reused afterwards, derived from the Bluetooth logger.
 */
private val scannerLazy = lazy { Logger2.Bluetooth.get("Scanner") }
internal val Logger2.Companion.BluetoothScanner: Logger2 get() = scannerLazy.value
