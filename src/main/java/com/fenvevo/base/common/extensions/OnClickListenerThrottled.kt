/*
 * Click listener that runs its block only when at least clickSpanMillis have passed since the last
 * accepted click.
 */
package com.fenvevo.base.common.extensions

import android.os.SystemClock
import android.view.View

private class OnClickListenerThrottled(private val block: () -> Unit, private val clickSpanMillis: Long) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        // elapsedRealtime counts from boot, so the initial 0 lets the first click through once
        // uptime exceeds the span.
        if (SystemClock.elapsedRealtime() - lastClickTime < clickSpanMillis) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        block()
    }
}
