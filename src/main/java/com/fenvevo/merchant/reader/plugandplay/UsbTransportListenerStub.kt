package com.fenvevo.merchant.reader.plugandplay

import com.fenvevo.reader.core.pinplus.transport.TransportListener

/**
 * A transport listener for a one-off exchange over the USB cable: it passes what the transport
 * reports on to the callback set, and drops it while none is set.
 */
class UsbTransportListenerStub : TransportListener {

    interface UsbTransportCallback {
        fun onTransportReady()
        fun onMessageSent()
        fun onError()
    }

    @Volatile
    private var callback: UsbTransportCallback? = null

    fun setCallback(callback: UsbTransportCallback?) {
        this.callback = callback
    }

    override fun onTransportReady() {
        callback?.onTransportReady()
    }

    override fun onMessageSent() {
        callback?.onMessageSent()
    }

    override fun onError() {
        callback?.onError()
    }
}
