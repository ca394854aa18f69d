package com.cyridor.driver.app.unused.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;

/**
 * Single WebView screen with JavaScript on. Page alerts are written to the log instead of being
 * shown.
 */
public class WebViewBase extends DriverAppActivity {

	private WebView webView;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.__unused_activity_web_view_base);

		webView = (WebView) findViewById(R.id.webview);

		// Get the web view settings instance
		WebSettings settings = webView.getSettings();

		// The WebView stores neither passwords nor form input.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);

		settings.setJavaScriptEnabled(true);

		// Whether the WebView should support zooming using its on-screen zoom
		// controls and gestures
		settings.setSupportZoom(true);

		// Lays the page out using the width from its viewport meta tag.
		settings.setUseWideViewPort(true);

		webView.setWebChromeClient(new WebViewChromeClient());

		// Expose the JavaScript bridge to the page as the window object's
		// 'demo' attribute
		webView.addJavascriptInterface(new DemoJsBridge(), "demo");

		// Load the web page for test
		webView.loadUrl("http://www.google.com");

	}

	// Empty JavaScript bridge exposed to the page
	final class DemoJsBridge {

	}

	// Web view chrome client to handle JavaScript's alert function.
	final class WebViewChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult jsResult) {
			// Append into log
			Log.d("WebView", message);

			// The page's alert() call does not return until the result is confirmed or cancelled.
			jsResult.confirm();

			// Return true to indicate web view's client will handle java script
			// alert to show it.
			return true;
		}
	}

}
