/*
 * Hosts a web-based job editor inside a WebView and relays the page's JavaScript notifications to
 * a Listener as Event2 values. loadJobEditor configures the WebView, registers a bridge object,
 * then requests a session OTP. The editor URL, carrying the dispatch server origin and the OTP, is
 * loaded only when that request succeeds. Failures are reported with toasts and leave the page
 * unloaded.
 */
package app.dispatch.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.callback.ResultCallback;
import com.cyridor.driver.app.DriverApp;
import dispatch.ServerRegistry;
import dispatch.UserApi;
import json.JsonException;
import json.JsonObject2;

public class JobEditorWebView {
    public enum Event2 {
        /** Order loaded event. */
        ORDER_LOADED,

        /** Order saved event. */
        ORDER_SAVED,

        /** Cancel event. */
        CANCEL,

        /** Page loaded event. */
        PAGE_LOADED,

        /** Error event. */
        ERROR
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, so implementations
     * must switch threads before touching views.
     */
    public interface Listener {
        void onEvent(Event2 event);
    }

    private Activity    activity;
    private WebView     webView;
    private Listener  navigator;

    public JobEditorWebView(Activity activity, WebView webView, Listener navigator) {
        this.activity  = activity;
        this.webView   = webView;
        this.navigator = navigator;
    }

    /**
     * Loads a job editor page into the web view.
     * @param path the page to load
     */
    public void loadJobEditor(final String path) {
        // Enable remote debugging of the webview in debug mode
        if ((activity.getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // This setting is process-wide, so it affects every WebView in the app, not just this
            // one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Assumes the application object is a DriverApp; the cast throws otherwise.
        final DriverApp driverApp = (DriverApp) activity.getApplicationContext();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        // Enable DOM storage
        webView.getSettings().setDomStorageEnabled(true);

        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        UserApi userApi = new UserApi(driverApp.getErrorToaster());

        // Register native interface for notifications
        Object localObject = new Object() {
            @JavascriptInterface
            public void cancel() {
                navigator.onEvent(Event2.CANCEL);
            }

            @JavascriptInterface
            public void error() {
                navigator.onEvent(Event2.ERROR);
            }

            @JavascriptInterface
            public void orderLoaded() {
                navigator.onEvent(Event2.ORDER_LOADED);
            }

            @JavascriptInterface
            public void orderSaved() {
                navigator.onEvent(Event2.ORDER_SAVED);
            }

            @JavascriptInterface
            public void pageLoaded() {
                navigator.onEvent(Event2.PAGE_LOADED);
            }
        };
        // The page reaches the object as native, e.g. native.orderSaved(). It is registered before
        // loadUrl because an interface only appears on pages loaded after registration.
        webView.addJavascriptInterface(localObject, "native");

        userApi.requestSessionOtp(new ResultCallback() {
            @Override
            public int mapError(String url, Object tag, int code) {
                // On OTP failure the user gets a toast, and the WebView keeps whatever it showed
                // before.
                Toast.makeText(activity.getApplicationContext(), "Failed to get OTP for job editor", Toast.LENGTH_LONG).show();
                return 0;
            }

            @Override
            public void onSuccess(String url, Object tag, JsonObject2 result) {
                try {
                    String otp = result.getString("");
                    String webUrl = driverApp.getSessionManager().getSessionConfig().driverWebOrigin;
                    String dispatchServerUrl = ServerRegistry.currentBaseUrl();

                    // The given path replaces any path on the origin, and the builder URL-encodes
                    // both query values.
                    Uri uri = Uri.parse(webUrl).buildUpon().path(path).appendQueryParameter("dispatch_origin", dispatchServerUrl).appendQueryParameter("", otp).build();
                    webView.loadUrl(uri.toString());
                } catch (JsonException e) {
                    Toast.makeText(activity.getApplicationContext(), "Failed to build URL for the job editor", Toast.LENGTH_LONG).show();
                }
            }
        }, null);
    }
}
