package app.remote

/**
 * The backend services network clients are made for, each by the name the service URL lookup
 * knows it under.
 */
enum class RemoteService(val serviceName: String) {
    CardPayment("CARD_PAYMENT"),
}

/** The same services under the name the reader code uses. */
typealias ClientType = RemoteService
