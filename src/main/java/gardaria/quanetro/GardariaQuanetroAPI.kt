package gardaria.quanetro

import api.ApiException
import app.logging2.Log2
import app.messages.GeneralInformation
import app.protocol.CommandException
import app.util2.Retry
import gardaria.printer.ManagedMessage
import kotlinx.coroutines.flow.FlowCollector

private const val LOG_TAG = "GardariaQuanetroAPI"

/**
 * Fetches general information with the false flag, logs it and stores it as the attempt's result;
 * if the fetch throws, no result is set.
 */
private suspend fun GardariaQuanetroAPI.waitForConnectionCoroutine(attempt: Retry.Attempt<GeneralInformation>) {
    val generalInformation = this.fetchGeneralInfo(false)
    Log2.logger.log(LOG_TAG, generalInformation.toString())
    attempt.result = generalInformation
}

/**
 * Invoking always throws, so its Nothing return type fits any expected result type.
 */
private object NoGeneralInformationFailure : Function0<Nothing> {
    override operator fun invoke(): Nothing = throw ApiException("Didn't receive General Information")
}

private suspend fun GardariaQuanetroAPI.meterResumedCoroutine() {
    // Nothing to do when the meter resumes
}

private suspend fun GardariaQuanetroAPI.startCoroutine(
    message: ManagedMessage<CommandException>,
    previousMessage: ManagedMessage<CommandException>?
) {
    // An unmanaged "SM" is dispatched as managed when the other message is a managed "ST"
    if (message.messageData.command != "SM" || message.isManaged || ((previousMessage?.messageData?.command) != "ST") || !(previousMessage?.isManaged ?: false)) {
        // Every other case, including a missing previous message, is dispatched unchanged.
        this.dispatchQuanetroEvent(message)
        return
    }
    this.dispatchQuanetroEvent(message.copy(isManaged = true))
}

private suspend fun GardariaQuanetroAPI.connectionListenerCoroutine() {
    // Each connection state is forwarded in order; collect suspends until the flow completes.
    this.getEventSource().getFlow().collect(object : FlowCollector<Boolean> {
        public override suspend fun emit(value: Boolean) = this@connectionListenerCoroutine.onConnectionStateChanged(value)
    })
}
