/*
 * Lazily creates one shared logger named Bluetooth on first use and exposes it as a Logger2
 * companion extension property.
 */
package bluetooth

import app.logging3.Logger as Logger2

private val bluetoothLazy = lazy { Logger2.create("Bluetooth") }
internal val Logger2.Companion.bluetooth: Logger2 get() = bluetoothLazy.value
