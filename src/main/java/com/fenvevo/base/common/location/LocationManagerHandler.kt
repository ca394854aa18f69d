package com.fenvevo.base.common.location

import android.os.Message

/**
 * The delayed messages a location manager sends itself (for example to stop scanning a while
 * after it was asked to end).
 */
interface LocationManagerHandler {
    fun handleMessage(msg: Message)

    fun removeMessages(what: Int)

    fun sendEmptyMessageDelayed(what: Int, delayMillis: Long): Boolean
}
