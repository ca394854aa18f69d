package app.payment.state

/**
 * A connection state that holds an open reader session.
 */
internal interface SocketHolder {
    val socket: AccessibilitySession
}
