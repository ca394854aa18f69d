package com.fenvevo.merchant.reader.models

import com.fenvevo.merchant.helpers.RpcEventProgressHelper
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionUpdateSettings
import com.fenvevo.merchant.reader.network.rpcReaderManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The merchant's reader settings as the SDK backend holds them; one per app.
 */
@Singleton
class ReaderConfigurationModel @Inject constructor() {
    private val featureSettings = HashMap<String, FeatureSetting>()

    /**
     * Whether card reader payments are on for the merchant; null until the backend said.
     */
    fun getReaderPaymentFeatureSetting(): FeatureSetting? = featureSettings[READER_PAYMENT]

    /**
     * Sends the settings update; once the backend took it, the setting is kept here, then the
     * callback is given the reply.
     */
    fun sendUserSettingsUpdate(
        action: rpcActionUpdateSettings,
        callback: RpcEventProgressHelper.RpcEventHandler,
        rpcReaderManager: rpcReaderManager,
    ) {
        rpcReaderManager.postAction(action) { event ->
            if (event.isSuccessful) {
                FeatureSetting.values().firstOrNull { it.name == action.setting }
                    ?.let { featureSettings[action.feature] = it }
            }
            callback.onRpcEvent(event)
        }
    }

    private companion object {
        const val READER_PAYMENT = "reader_payment"
    }
}
