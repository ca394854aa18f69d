package device.protocol

import cardreader.BatteryState
import cardreader.ReaderFeatures
import cardreader.ReaderSoftwareInfo

/**
 * capabilities and bluetoothAddress may be null; every other field is always given.
 */
class DeviceInfo(
    val serial: String,
    val capabilities: ReaderFeatures?,
    val software: ReaderSoftwareInfo,
    val batteryState: BatteryState,
    val dukptKsnSize: Int,
    val hardwareModel: String,
    val readerColor: Int,
    val bluetoothAddress: String?
)
