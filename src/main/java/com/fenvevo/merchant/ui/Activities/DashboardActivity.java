/*
 * Shows a web dashboard in a WebView, launched with exactly one of a route or a full URL. On
 * creation it inflates the layout, or finishes with a toast if the WebView cannot be inflated. It
 * then fetches a one-time dashboard token over RPC, builds the page URL with that token and loads
 * it. The page talks back through a JavaScript bridge named "Android": messages are parsed, posted
 * to the main thread, checked against the token and dispatched by action. The actions cover
 * progress, device info, dismissal and stored credentials; replies go back to the page as a DOM
 * event.
 */
package com.fenvevo.merchant.ui.Activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.LogType;
import com.fenvevo.merchant.Network.rpcActions.rpcActionGetDashboardToken;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDashboardToken;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.PythiaLogEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.jsonEnvelope;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

public class DashboardActivity extends SumUpBaseActivity {
    /**
     * Request code both openForResult variants pass to startActivityForResult.
     */
    public static final int REQUEST_DASHBOARD = 1;

    /**
     * Substring in a supplied dashboard URL that getUrl replaces with the fetched token.
     */
    public static final String PLACEHOLDER_TOKEN = "SMP_OTP";

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ROUTE = "route";
    public static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_REFERRAL_SOURCE = "referral_source";

    private static final int PROGRESS_PRELOADING = 50;
    /**
     * The bar runs from 0 to 150. The first 50 covers the token fetch and page load, and the
     * page's own 0–100 percentage is added on top; for example, a page report of 40 puts the bar
     * at 90.
     */
    private static final int PROGRESS_TOTAL = 100 + PROGRESS_PRELOADING;

    @Inject
    EventTracker mTracker;

    /**
     * Bridge calls arrive on a WebView background thread, so both incoming messages and outgoing
     * JavaScript are posted through this main-thread handler.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    private WebView mWebView;
    private ProgressBar mProgressLoading;
    private ViewSwitcher mViewSwitcher;

    /**
     * Token from the RPC response; every bridge message except show_progress must echo it.
     */
    private String mToken;
    private String mUrl;
    private String mRoute;
    private String mLocationLatLon;
    private String mReferralSource;


    /**
     * The path is appended to the dashboard base URL in getUrl; started without expecting a
     * result.
     */
    public static void openForRoute(Activity activity, String path) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.putExtra(EXTRA_ROUTE, path);
        activity.startActivity(intent);
    }

    /**
     * Opens the "referrals" route and passes the source on as the referral_app_source query
     * parameter.
     */
    public static void openForReferral(Activity activity, String source) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.putExtra(EXTRA_ROUTE, "referrals");
        intent.putExtra(EXTRA_REFERRAL_SOURCE, source);
        activity.startActivity(intent);
    }

    /**
     * The bundle must hold exactly one of EXTRA_URL or EXTRA_ROUTE, or onSafeCreate throws.
     */
    public static void openForResult(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_DASHBOARD);
    }

    public static void openForResult(Activity activity, String url) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivityForResult(intent, REQUEST_DASHBOARD);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        CoreState.Instance().inject(this);

        // If inflation fails, the activity shows a toast, logs a "web_view_exception" event,
        // finishes and returns before reading any extras, so mWebView stays null.
        try {
            setContentView(R.layout.activity_dashboard);
        } catch (InflateException e) {
            CharSequence message =
                    getString(R.string.sumup_error) + " WV-OUTDTD: " + getString(R.string.sumup_error_system_webview_exception);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            CoreState.getBus().post(new PythiaLogEvent(LogType.ERROR, "web_view_exception"));
            finish();
            return;
        }

        mUrl = getIntent().getExtras().getString(EXTRA_URL);
        mRoute = getIntent().getExtras().getString(EXTRA_ROUTE);
        mLocationLatLon = getIntent().getExtras().getString(EXTRA_LOCATION);
        mReferralSource = getIntent().getExtras().getString(EXTRA_REFERRAL_SOURCE);

        // Route and URL are mutually exclusive: getUrl builds the address from a route, or else
        // token-fills a given URL.
        if (mRoute == null && mUrl == null) {
            throw new IllegalArgumentException("Please supply route or url");
        }

        if (mRoute != null && mUrl != null) {
            throw new IllegalArgumentException("Please supply either route or url");
        }

        // The views must exist before the token request, because its success callback writes to
        // the progress bar and the WebView.
        initUI();
        fetchToken();
    }

    private void initUI() {
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        // The bar starts at 5 of 150 so some progress is visible while the token is fetched.
        mProgressLoading.setMax(PROGRESS_TOTAL);
        mProgressLoading.setProgress(5);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);

        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        mViewSwitcher.setInAnimation(in);
        mViewSwitcher.setOutAnimation(out);
    }

    private void fetchToken() {
        rpcManager manager = rpcManager.Instance();
        rpcActionGetDashboardToken action = new rpcActionGetDashboardToken();

        manager.postAction(action, new RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDashboardToken>() {
            // Any RPC failure closes the screen, since no page can be loaded without a token.
            @Override
            public void onError(rpcEvent event) {
                finish();
            }

            @Override
            public void onSuccess(rpcEventGetDashboardToken event) {
                // The response can arrive after the user has left; loading into a finishing
                // activity is skipped.
                if (isFinishing()) {
                    return;
                }

                // 25 of 150, half of the preloading share, marks the token as received.
                mProgressLoading.setProgress(PROGRESS_PRELOADING / 2);
                mToken = event.getToken();
                loadDashboard(getUrl(mToken));
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void loadDashboard(String url) {
        WebSettings ws = mWebView.getSettings();

        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAppCachePath(getFilesDir().getPath() + getPackageName() + "/cache");
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Replaces the whole default user-agent string rather than appending to it.
        ws.setUserAgentString("AndroidWebView");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Page load finished fills the whole preloading share (50); later growth comes
                // only from show_progress messages.
                mProgressLoading.setProgress(PROGRESS_PRELOADING);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors only show a toast; the activity stays open.
                showGenericErrorToast();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // While the switcher shows its first child, every navigation request is swallowed
                // without loading anything.
                if (mViewSwitcher.getDisplayedChild() == 0) {
                    return true;
                }

                // Dashboard "/acct" links are loaded here through loadDashboard. Other http(s)
                // links go to UrlUtils.openUrl. Any other scheme returns false, so the WebView
                // handles it itself.
                if (isDashboardUrl(url) && url.contains("/acct")) { // '/acct' routes stay inside the dashboard web view
                    loadDashboard(url);
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    UrlUtils.openUrl(DashboardActivity.this, Uri.parse(url));
                    return true;
                }

                return false;
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ws.setDatabasePath(getFilesDir().getPath() + getPackageName() + "/databases/");
        }

        // The page reaches WebAppInterface.send as window.Android.send(jsonString).
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                consoleMessage.message();
                consoleMessage.lineNumber();
                consoleMessage.sourceId();

                // Returning true marks each console message as handled.
                return true;
            }
        });
        mWebView.loadUrl(url);
    }

    private void dismissLoadingScreen() {
        // A ViewSwitcher cycles between its two children, so this check keeps a repeated 100%
        // report from switching back to the loading view.
        if (mViewSwitcher.getCurrentView().getId() == R.id.ll_loading) {
            mViewSwitcher.showNext();
        }
    }

    /**
     * For a route, the result is the base URL plus the route plus "?c=" and the token plus
     * "&in_app", then optional extras. For example, route "referrals", token "abc" and source
     * "app" give base + "referrals?c=abc&in_app&referral_app_source=app". Values are appended
     * without encoding.
     */
    private String getUrl(String token) {
        String url;
        if (mRoute != null) {
            url = CoreState.Instance().getApiDashboardUrl() + mRoute;
            url += "?c=" + token + "&in_app";
            if (mLocationLatLon != null) {
                url += "&ll=" + mLocationLatLon;
            }
            if (mReferralSource != null) {
                url += "&referral_app_source=" + mReferralSource;
            }
        } else {
            // The token is substituted only when the URL's scheme and host match the dashboard's,
            // so a foreign URL is loaded exactly as given.
            url = isDashboardUrl(mUrl) ? mUrl.replace(PLACEHOLDER_TOKEN, token) : mUrl;
        }

        return url;
    }

    /**
     * Compares only scheme and host, case-insensitively; paths and ports are ignored, and a
     * dashboard URL without a host never matches.
     */
    private boolean isDashboardUrl(String url) {
        Uri dashboard = Uri.parse(CoreState.Instance().getApiDashboardUrl());
        Uri target = Uri.parse(url);
        return dashboard.getHost() != null
                && dashboard.getHost().equalsIgnoreCase(target.getHost())
                && dashboard.getScheme() != null
                && dashboard.getScheme().equalsIgnoreCase(target.getScheme());
    }

    private void showGenericErrorToast() {
        // A non-empty route selects the account error text; a URL-only launch selects the signup
        // text.
        int text = isResumeSignup() ? R.string.sumup_dashboard_error_account : R.string.sumup_dashboard_error_signup;
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private boolean isResumeSignup() {
        return !TextUtils.isEmpty(mRoute);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not only on first display.
        mTracker.screen("/signup/dashboard");
    }

    @Override
    public void onDestroy() {
        // mWebView is null when inflation failed in onSafeCreate.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    // ============================================================================================
    // JAVASCRIPT BRIDGE
    // ============================================================================================

    class WebAppInterface {
        /**
         * Held for the bridge's lifetime; the activity passes itself in.
         */
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Malformed JSON is dropped silently. Valid messages are handed to the main thread,
         * because processMessage touches views and activity state.
         */
        @JavascriptInterface
        public void send(String dataString) {
            JSONObject msg = null;
            try {
                msg = new JSONObject(dataString);
            } catch (JSONException ex) {
                return;
            }
            final JSONObject jsonObject = msg;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processMessage(jsonObject);
                }
            });
        }
    }

    /**
     * JAVASCRIPT TO ANDROID
     */
    private void processMessage(JSONObject msg) {
        // Reads the action from "directive.action"; a message without one shows an error toast and
        // closes the activity.
        String action = jsonUtil.getString(msg, "directive.action");
        if (action == null || action.isEmpty()) {
            Log.e("Action missing!");
            showGenericErrorToast();
            finish();
            return;
        }

        String messageToken = jsonUtil.getString(msg, "token");
        // The token must match mToken exactly, so messages arriving before the token is set are
        // ignored. show_progress is the one action accepted without a token.
        if ((messageToken == null || !messageToken.equals(mToken)) && !action.equals("show_progress")) {
            Log.e("OTP Token is missing or does not match. Ignoring bridge message");
            return;
        }

        String.format("Received directive with action %s", action);

        // Actions not listed here are ignored.
        switch (action) {
            case "get_device_info":
                try {
                    sendToJs(getDeviceInfoObject());
                } catch (JSONException ex) {
                    Log.e("Error creating device info", ex);
                }
                break;

            case "show_progress":
                // A missing progress value defaults to -1.0, which maps to 49 and so never moves
                // the bar past the preloading share.
                Double progress = jsonUtil.getDouble(msg, "directive.params.progress", -1.0);
                String.format("Dashboard loading is %s%% complete", progress);
                // At exactly 100 the loading view is dismissed instead of the bar being set.
                // Otherwise the bar only moves forward: with the bar at 80, a report of 20 (giving
                // 70) is ignored.
                if (progress == 100) {
                    dismissLoadingScreen();
                } else {
                    int newProgress = PROGRESS_PRELOADING + progress.intValue();
                    if (newProgress > mProgressLoading.getProgress()) {
                        mProgressLoading.setProgress(newProgress);
                    }
                }
                break;

            case "dismiss":
                // Handled like the hardware back button.
                onBackPressed();
                break;

            case "store_credentials":
                String email = jsonUtil.getString(msg, "directive.params.credentials.user");
                String password = jsonUtil.getString(msg, "directive.params.credentials.pwd");

                // Store credentials and set RESULT_OK
                CoreState.Instance().getUserPreferences().setUserName(email);
                CoreState.Instance().getUserPreferences().setPassword(password);

                // Marks success for an openForResult caller; the activity stays open until the
                // page dismisses it.
                setResult(Activity.RESULT_OK);
                break;
        }
    }

    /**
     * ANDROID TO JAVASCRIPT
     */
    private void sendToJs(final JSONObject msg) {
        // Posted to the main thread because the WebView must be driven from there. The JSON text
        // is embedded verbatim as the second argument of the 'AndroidSends' CustomEvent.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:document.dispatchEvent(new CustomEvent('AndroidSends', " + msg.toString() + "));");
            }
        });
    }

    private JSONObject getDeviceInfoObject() throws JSONException {
        JSONObject message = new JSONObject();
        // The reply has the shape {"device": {...}}.
        message.put("device", jsonEnvelope.getDeviceInfoObject());
        return message;
    }

    /**
     * Tells the base activity that this screen does not require an access token.
     */
    @Override
    protected boolean requiresAccessToken() {
        return false;
    }

}
