/*
 * Receives JSON text posted from page JavaScript through send, parses it and hands the object to
 * the bridge set by setWebViewBridge.
 */
package com.fenvevo.base.common.webview

import android.webkit.JavascriptInterface

import json.JsonException
import json.JsonObject2

import javax.inject.Inject

class BaseJSInterface @Inject constructor() {

    var baseWebViewBridge: BaseWebViewBridge? = null

    @JavascriptInterface
    fun send(jsonString: String) {
        // Text that cannot be parsed reaches the bridge as a fixed error message instead.
        try {
            val jsonObject = JsonObject2(jsonString)
            baseWebViewBridge?.onWebMessageReceived(jsonObject)
        } catch (e: JsonException) {
            baseWebViewBridge?.onReceiveError("Error performing action")
        }
    }

    fun setWebViewBridge(webViewBridge: BaseWebViewBridge?) {
        baseWebViewBridge = webViewBridge
    }
}
