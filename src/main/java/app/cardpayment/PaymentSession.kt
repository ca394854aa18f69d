package app.cardpayment

import app.remote.ApiClient

abstract class PaymentSession {

    companion object {
        fun create(
            context: String,
            descriptors: List<ByteArray>,
            method: CardEntryMode,
            networkClient: ApiClient
        ): PaymentSession =
            CardResponse(context, descriptors, method, networkClient)
    }

    abstract val networkClient: ApiClient

    abstract val descriptors: List<ByteArray>

    abstract val context: String

    abstract val method: CardEntryMode

    abstract fun withContext(context: String): PaymentSession
}
