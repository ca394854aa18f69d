/*
 * Callback contract with one method for reader connection and one for disconnection.
 */
package mirivo.reader.session

interface ReaderLifecycleListener {

    fun onDisconnected()
    fun onConnected()
}
