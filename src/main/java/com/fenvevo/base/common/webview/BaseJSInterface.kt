package com.fenvevo.base.common.webview

import android.webkit.JavascriptInterface

import et.b_2
import et.c_2

import javax.inject.Inject

class BaseJSInterface @Inject constructor() {

    var baseWebViewBridge: BaseWebViewBridge? = null

    /**
     * Called from page script. JSON that fails to parse is reported to the bridge as a generic
     * error instead of throwing.
     */
    @JavascriptInterface
    fun send(jsonString: String) {
        try {
            val jsonObject = c_2(jsonString)
            baseWebViewBridge?.onWebMessageReceived(jsonObject)
        } catch (e: b_2) {
            baseWebViewBridge?.onReceiveError("Error performing action")
        }
    }

    fun setWebViewBridge(webViewBridge: BaseWebViewBridge?) {
        baseWebViewBridge = webViewBridge
    }
}
