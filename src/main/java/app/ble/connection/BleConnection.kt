package app.ble.connection

import app.device.protocol.ResultCallback
import app.device.protocol.Transport
import spec.ConnectionSpec

/**
 * A BLE link to a printer: a byte transport that is also the spec a printer connection is built
 * from (its channel carries the link itself).
 */
interface BleConnection : Transport, ConnectionSpec {

    /** Connects and waits until the link can carry data; true when it can. */
    fun open(): Boolean

    /** callback is told each time the link opens or closes. */
    fun attach(callback: ResultCallback)

    /** action runs on every change of the link's connection state. */
    fun onStateChanged(action: () -> Unit)
}
