package com.fenvevo.merchant.reader.helpers

import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.reader.core.model.ConnectionMode
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the SDK knows of the merchant's card reader.
 */
@Singleton
class CardReaderHelper @Inject constructor(
    private val soloUsbIdentifier: SoloUsbIdentifier,
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val readerObservabilityAdapter: ReaderObservabilityAdapterApi,
) {

    /**
     * Whether the reader set up is a Solo or a Solo Lite.
     */
    fun isSoloFamilyReaderSaved(): Boolean =
        readerPreferencesManager.getSavedReaderType().let { it == Reader.Type.SOLO || it == Reader.Type.SOLO_UL }

    /**
     * How the reader is reached: over the cable when a Solo that may be used over USB is plugged in,
     * else over Bluetooth Smart.
     */
    fun getConnectionMode(): ConnectionMode =
        if (soloUsbIdentifier.isEligibleToConnect()) ConnectionMode.CABLE else ConnectionMode.BLUETOOTH_SMART
}
