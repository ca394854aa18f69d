/*
 * Lists the shared device services; the Instance companion delegates to one LazyServices instance.
 */
package device

interface Services {
    val systemInfo: SystemInfo
    val clock: Clock
    val bluetooth: BluetoothAccess

    companion object Instance : Services by LazyServices()
}
