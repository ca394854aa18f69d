/*
 * An IOException saying that a classic device must be bonded.
 */
package bluetooth.classic

import java.io.IOException

class BluetoothNotBondedException : IOException("Bluetooth device is not bonded. Only low energy devices can work without bonding")
