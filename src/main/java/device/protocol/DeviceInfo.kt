package device.protocol

import cardreader.BatteryState
import cardreader.ReaderFeatures
import cardreader.ReaderSoftwareInfo

/**
 * Fields the reader did not report are null: serial, capabilities, software, hardware model and
 * bluetooth address. Battery, configuration length and colour always have a value.
 */
class DeviceInfo(
    val serial: String?,
    val capabilities: ReaderFeatures?,
    val software: ReaderSoftwareInfo?,
    val batteryState: BatteryState,
    val dukptKsnSize: Int,
    val hardwareModel: String?,
    val readerColor: Int,
    val bluetoothAddress: String?
)
