/*
 * Forwards WebView page lifecycle events to an optional BaseWebViewBridge: a page start shows
 * progress, a page finish hides it, and load errors pass their description along. Until
 * setWebViewBridge supplies a bridge, every callback does nothing.
 */
package com.fenvevo.base.common.webview

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

import javax.inject.Inject

class BaseChromeClient @Inject constructor() : WebViewClient() {

    /**
     * Null until setWebViewBridge is called; passing null detaches the bridge again.
     */
    private var baseWebViewBridge: BaseWebViewBridge? = null

    override fun onPageFinished(view: WebView?, url: String) {
        super.onPageFinished(view, url)
        baseWebViewBridge?.hideProgress()
    }

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        baseWebViewBridge?.showProgress()
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String?) {
        baseWebViewBridge?.onReceiveError(description)
    }

    fun setWebViewBridge(webViewBridge: BaseWebViewBridge?) {
        baseWebViewBridge = webViewBridge
    }
}
