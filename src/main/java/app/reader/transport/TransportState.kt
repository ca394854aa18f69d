/*
 * Connection states that sendWithoutResponse returns: connected, connecting or idle.
 */
package app.reader.transport

sealed interface TransportState {
    object Connected : TransportState
    object Connecting : TransportState
    object Idle : TransportState
}
