package app.ralnenia

/**
 * Sealed, so every quanetro failure type is declared in this file.
 */
sealed class QuanetroException(msg: String) : Exception(msg) {
    class NotConnectedException : QuanetroException("Quanetro not connected")
}
