package com.fenvevo.merchant.reader.plugandplay

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.helpers.RpcEventProgressHelper
import com.fenvevo.merchant.reader.models.FeatureSetting
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionUpdateSettings
import com.fenvevo.merchant.reader.network.rpcEventGetReaderConfigurationDetails
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent
import com.fenvevo.merchant.reader.network.rpcReaderManager
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Use case for enabling card reader payment option. This use case is used to enable card reader payment
 * option if it is not enabled for the given user.
 */
class EnableCardReaderPaymentOptionUseCase @Inject constructor(
    private val readerConfigurationModel: ReaderConfigurationModel,
    private val rpcReaderManager: rpcReaderManager
) {
    // Sends a settings update turning the card reader payment option on. Returns true on success,
    // false on error
    private suspend fun enableCardReaderOption() = suspendCancellableCoroutine<Boolean> { continuation ->
        val callback = object : RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetReaderConfigurationDetails>() {
            // Logged when a response arrives after the waiting coroutine was cancelled. That value
            // is then dropped.
            val onCancelLogMsg = "Failed to resume with result because coroutine was cancelled"

            // The event body is ignored. Any successful response counts as enabled.
            override fun onSuccess(event: rpcEventGetReaderConfigurationDetails?) {
                continuation.resume(true) { Log.w(onCancelLogMsg) }
            }

            override fun onError(event: rpcEvent?) {
                event?.printableErrorMessage
                continuation.resume(false) { Log.w(onCancelLogMsg) }
            }
        }
        // Sets the "reader_payment" feature to the name of FeatureSetting.ON.
        readerConfigurationModel.sendUserSettingsUpdate(
            rpcActionUpdateSettings.changeFeatureSetting(
                "reader_payment",
                FeatureSetting.ON.name
            ),
            callback,
            rpcReaderManager
        )
        // Cancelling only ends the wait. The settings request is not withdrawn.
        continuation.invokeOnCancellation { }
    }

    /**
     * Only ON counts as available. Any other value, including null, triggers an update.
     */
    private fun isCardReaderOptionAvailable() = readerConfigurationModel.getReaderPaymentFeatureSetting() == FeatureSetting.ON

    suspend operator fun invoke(): Boolean {
        return if (isCardReaderOptionAvailable()) {
            true // card reader option is already enabled
        } else {
            // enable card reader option
            enableCardReaderOption()
        }
    }
}
