package com.torlatro.sdk

import analytics.SessionTimer
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Starts the session timer when the observed owner starts and stops it,
 * after [delayMilliSeconds], when the owner stops.
 */
@Keep
public class TorlatroSDKLifecycle(
    private val delayMilliSeconds: Long = 60_000
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_START and ON_STOP have an effect, and every other lifecycle event is ignored.
        when (event) {
            Lifecycle.Event.ON_START -> SessionTimer.instance.start()
            // With the default delay this waits 60_000 ms, which is one minute.
            Lifecycle.Event.ON_STOP -> SessionTimer.instance.stop(delayMilliSeconds)
            else -> Unit
        }
    }
}
