package com.fenvevo.merchant.reader.cardreader

import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent
import com.fenvevo.merchant.reader.cardreader.events.ReaderAlreadyConnectedEvent
import com.fenvevo.reader.core.CardReaderManager
import com.fenvevo.reader.core.Devices.CardReaderDevice
import com.fenvevo.reader.core.Devices.CardReaderListener
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import com.fenvevo.reader.core.model.ReaderParameters
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the SDK's card reader: connects the reader it is given, keeps it, and tells the event bus
 * when it is ready ([CardReaderReadyEvent]) or cannot be reached ([CardReaderErrorEvent]).
 */
@Singleton
class ReaderCoreManager @Inject constructor(
    private val eventBusWrapper: EventBusWrapper,
    private val cardReaderManager: CardReaderManager,
) : CardReaderListener {

    private var device: PinPlusReaderDevice? = null

    fun getDevice(): CardReaderDevice? = device

    fun isCardReaderConnected(): Boolean = device?.isConnected == true

    /**
     * Drops the reader held, if any, and connects the one the parameters name.
     */
    fun connect(readerParameters: ReaderParameters) {
        device?.disconnect()
        val deviceId = CardReaderDevice.DeviceId(readerParameters.address ?: readerParameters.connectionMode.name)
        device = PinPlusReaderDevice(cardReaderManager, deviceId, readerParameters, cardReaderManager.remoteConfig)
            .also { it.connect(this) }
    }

    /**
     * A reader connected and awake is left as it is ([ReaderAlreadyConnectedEvent]); one asleep or
     * not connected is dropped and connected again. With no reader set up there is none to wake.
     */
    fun cleanAndWakePinPlusDevice() {
        val current = device
        when {
            current == null -> eventBusWrapper.postEvent(CardReaderErrorEvent(null))
            current.isConnected && !current.isSleeping -> eventBusWrapper.postEvent(ReaderAlreadyConnectedEvent())
            else -> connect(current.readerParameters)
        }
    }

    override fun onReaderReady(device: CardReaderDevice) {
        if (device === this.device) {
            eventBusWrapper.postEvent(CardReaderReadyEvent(device))
        }
    }

    override fun onReaderError(device: CardReaderDevice) {
        if (device === this.device) {
            eventBusWrapper.postEvent(CardReaderErrorEvent(device))
        }
    }
}
