/*
 * Closed set of activation failure reasons, each kept as a singleton object.
 */
package qrc.activation

/**
 * Each subtype passes its own name here, and toString returns it unchanged.
 */
sealed class FailureReason2(private val toString: String) {
    override fun toString(): String {
        return toString
    }

    object FeatureNotEnabled : FailureReason2("FeatureNotEnabled")

    object LocationFetchFailed : FailureReason2("LocationFetchFailed")

    object TechnicalError : FailureReason2("TechnicalError")
    object NetworkError : FailureReason2("NetworkError")
    object BackendError : FailureReason2("BackendError")
}
