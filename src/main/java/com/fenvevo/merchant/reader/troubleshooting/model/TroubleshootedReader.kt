package com.fenvevo.merchant.reader.troubleshooting.model

import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.extensions.canBluetoothBeReset
import java.io.Serializable

/**
 * The reader being troubleshot; the serial number is known only for a reader paired before.
 */
data class TroubleshootedReader(
    val readerType: Reader.Type,
    val serialNumber: String? = null
) : Serializable {

    val formattedSerialNumber: String?
        get() = serialNumber?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }

    fun hasSerialNumber(): Boolean = formattedSerialNumber != null

    /**
     * Readers whose Bluetooth can be reset have troubleshooting steps of their own.
     */
    fun hasDedicatedTroubleshooting(): Boolean = readerType.canBluetoothBeReset()
}
