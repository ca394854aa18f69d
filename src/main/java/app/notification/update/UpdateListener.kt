/*
 * Callback pair for the start and end of an update.
 */
package app.notification.update

interface UpdateListener {
    fun onStarted()
    fun onFinished()
}
