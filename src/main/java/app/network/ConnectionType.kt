/*
 * Classifies the device's network as unmetered, metered, or not yet known.
 */
package app.network

sealed class ConnectionType {
    object Unmetered : ConnectionType()
    object Metered : ConnectionType()
    object Unknown : ConnectionType()
}
