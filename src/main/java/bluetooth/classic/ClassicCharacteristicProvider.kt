/*
 * Provides a lazily created ClassicCharacteristic child of the Bluetooth logger.
 */
package bluetooth.classic

import app.logging3.Logger as Logger2
import bluetooth.bluetooth

internal val Logger2.Companion.BluetoothClassicCharacteristic by lazy {
    Logger2.bluetooth["ClassicCharacteristic"]
}
