/*
 * Lets a caller post and cancel delayed messages on the main looper, routing each one back into
 * handleMessage, which stops location updates for message 0.
 */
package com.fenvevo.base.common.location

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class AndroidLocationManagerHandler internal constructor(androidLocationManager: AndroidLocationManager) :
    LocationManagerHandler {

    private val handler = Handler(Looper.getMainLooper()) { handleMessage(it); true }
    /**
     * Held weakly so pending messages don't keep the manager alive; once it is collected,
     * handleMessage ignores every message.
     */
    private val androidLocationManagerRef = WeakReference(androidLocationManager)

    override fun handleMessage(msg: Message) {
        val androidLocationManager = androidLocationManagerRef.get()
        // Message 0 signals that location updates should stop
        if (androidLocationManager != null && msg.what == 0) {
            androidLocationManager.stopLocationUpdates()
        }
    }

    override fun removeMessages(what: Int) {
        handler.removeMessages(what)
    }

    override fun sendEmptyMessageDelayed(what: Int, delayMillis: Long): Boolean {
        return handler.sendEmptyMessageDelayed(what, delayMillis)
    }
}
