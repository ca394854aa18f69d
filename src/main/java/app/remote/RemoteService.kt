package app.remote

/**
 * The backend services network clients are made for, each by the name the service URL lookup
 * knows it under.
 */
enum class RemoteService(val serviceName: String) {
    CardPayment("CARD_PAYMENT"),
    Api("API");

    /** The name the service URL lookup knows this service under. */
    fun key(): String = serviceName
}

/** The same services under the name the reader code uses. */
typealias ClientType = RemoteService

/** The same services under the name the sign-in code uses. */
typealias ServiceType = RemoteService
