/*
 * Holds a reader's software version code and name, its firmware version, and an optional Bluetooth
 * version that defaults to null.
 */
package cardreader

data class ReaderSoftwareInfo(
    val softwareVersionCode: Long,
    val softwareVersionName: String,
    val firmwareVersion: String,
    val bluetoothVersion: String? = null
)
