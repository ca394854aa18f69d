package bluetooth

import app.logging3.Logger2

/**
 * Created on first use and reused afterwards, derived from the Bluetooth logger.
 */
private val scannerLazy = lazy { Logger2.Bluetooth.get("Scanner") }
internal val Logger2.LogConfig.BluetoothScanner: Logger2 get() = scannerLazy.value
