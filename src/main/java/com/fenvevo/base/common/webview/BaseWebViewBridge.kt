package com.fenvevo.base.common.webview

import et.c_2

/**
 * Receives progress, messages and errors from BaseChromeClient and BaseJSInterface.
 */
interface BaseWebViewBridge {
    fun showProgress()
    fun hideProgress()
    fun onWebMessageReceived(jsonObject: c_2)
    fun onReceiveError(description: String?)
}
