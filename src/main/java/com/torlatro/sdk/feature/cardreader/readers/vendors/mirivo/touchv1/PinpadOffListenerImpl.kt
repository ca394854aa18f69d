/*
 * Waits for a pinpad status broadcast with status 0, then unregisters itself and runs the
 * callback. The callback must be assigned before such a broadcast arrives.
 */
package com.torlatro.sdk.feature.cardreader.readers.vendors.mirivo.touchv1

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class PinpadOffListenerImpl : BroadcastReceiver() {
    lateinit var callback: () -> Unit

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != INTENT_MIRIVO_PINPAD_OFF_STATUS) return

        // A missing status extra defaults to Integer.MAX_VALUE, so only an explicit 0 gets past
        // this check.
        if (intent.getIntExtra(BROADCAST_STATUS, Integer.MAX_VALUE) != 0) return
        context.unregisterReceiver(this)
        callback()
    }

    companion object {
        const val INTENT_MIRIVO_PINPAD_OFF_STATUS = "android.intent.action.PINPAD_STATUS_CHANGED"
        private const val BROADCAST_STATUS = "status"
    }
}
