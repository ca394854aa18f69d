package com.fenvevo.merchant.reader.controllers

import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.reader.core.model.ConnectionMode
import com.fenvevo.reader.core.model.ReaderParameters
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sets a card reader up: the way it is reached, the type picked, finding it and connecting it.
 * Over a cable the reader is found through USB discovery ([UsbDiscoveryController]) and connected
 * once a scan is started. No Bluetooth scan is in the SDK, so a Bluetooth reader is connected by
 * its saved parameters only.
 */
@Singleton
class CardReaderSetupController @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val usbDiscoveryController: UsbDiscoveryController,
) {
    var connectionMode: ConnectionMode = ConnectionMode.BLUETOOTH_SMART
        private set

    var selectedReaderType: Reader.Type? = null

    fun setConnectionMode(connectionMode: ConnectionMode) {
        this.connectionMode = connectionMode
    }

    fun forgetSelectedReaderType() {
        selectedReaderType = null
    }

    /**
     * The user chose a reader plugged in over USB: discovery posts whether it may be used.
     */
    fun onUsbInterfaceSelected() {
        usbDiscoveryController.discover()
    }

    /**
     * Connects the reader reached the given way; [restart] drops a reader connected already first,
     * else one connected and awake is kept and announced ready again.
     */
    fun startDeviceScan(connectionMode: ConnectionMode, restart: Boolean) {
        this.connectionMode = connectionMode
        val device = readerCoreManager.getDevice()
        if (!restart && device != null && readerCoreManager.isCardReaderConnected() && !device.isSleeping) {
            readerCoreManager.onReaderReady(device)
            return
        }
        readerCoreManager.connect(
            ReaderParameters(connectionMode, null, null, null, false, false, false, false)
        )
    }
}
