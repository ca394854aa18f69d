package com.fenvevo.reader.core.model

import com.fenvevo.reader.core.Devices.CardReaderDevice

/**
 * What a connected reader tells of itself: its battery level, serial number and firmware
 * versions, its name, and how it is connected.
 */
class CardReaderDeviceInfo(
    val deviceId: CardReaderDevice.DeviceId,
    val batteryLevel: Int,
    val serialNumber: String?,
    val firmwareVersionString: String?,
    val firmwareVersionInt: Int?,
    val baseFirmwareVersion: Int?,
    val bluetoothFirmwareVersion: String?,
    val deviceName: String?,
    val connectionMode: ConnectionMode,
)
