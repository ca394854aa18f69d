/*
 * Callbacks that BaseChromeClient and BaseJSInterface invoke on the hosting screen.
 */
package com.fenvevo.base.common.webview

import json.JsonObject2

interface BaseWebViewBridge {
    fun showProgress()
    fun hideProgress()
    fun onWebMessageReceived(jsonObject: JsonObject2)
    fun onReceiveError(description: String?)
}
