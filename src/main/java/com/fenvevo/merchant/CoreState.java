package com.fenvevo.merchant;

import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import okhttp3.OkHttpClient;
import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/**
 * The SDK's process-wide state: the application context it was started with, the SDK's scope of
 * shared models (a new one at each start; pictures are loaded with the app's image loader, calls go
 * through one HTTP client), the
 * payment controller, the event bus its screens talk over, and the SDK's settings (the addresses of the
 * transaction gateway, the merchant API, the web dashboard and the sign-in server; feature toggles).
 */
public class CoreState {
    private static final String PREFERENCES = "fenvevo_sdk";
    private static final String KEY_API_TRANSACTION_GATEWAY_URL = "api_transaction_gateway_url";
    private static final String KEY_PROXY_MODE = "proxy_mode";
    private static final String KEY_API_URL = "api_url";
    private static final String KEY_API_DASHBOARD_URL = "api_dashboard_url";
    private static final String KEY_AUTH_URL = "auth_url";

    private static CoreState sInstance;

    private final Context mContext;
    private final Scope mScope;
    private final PaymentController mPaymentController = new PaymentController();

    private CoreState(Context context) {
        mContext = context;
        mScope = Toothpick.openScope(CoreState.class);
        mScope.installModules(new Module() {{
            bind(oc.ImageLoader.class).toInstance((url, imageView) -> ImageLoader.getInstance().displayImage(url, imageView));
            bind(OkHttpClient.class).toInstance(new OkHttpClient());
        }});
    }

    public static void init(Context context) {
        Toothpick.closeScope(CoreState.class);
        Context app = context.getApplicationContext();
        sInstance = new CoreState(app != null ? app : context);
    }

    public static CoreState Instance() {
        if (sInstance == null) {
            throw new IllegalStateException("The SDK is not initialised");
        }
        return sInstance;
    }

    public static EventBus getBus() {
        return EventBus.getDefault();
    }

    /** This state serves the SDK, run inside the merchant's app (not the SDK maker's own app). */
    public static boolean isSDK() {
        return true;
    }

    /** Whether the SDK's calls go through a debugging proxy (the setting of that name; off unless set). */
    public static boolean isProxyMode() {
        return Instance().getPreferences().getBoolean(KEY_PROXY_MODE, false);
    }

    /**
     * The transaction gateway's base URL: the setting of that name, else the address the SDK was
     * built with (empty when none).
     */
    public static String getApiTransactionGatewayUrl() {
        CoreState state = Instance();
        return state.getPreferences().getString(KEY_API_TRANSACTION_GATEWAY_URL,
                state.mContext.getString(R.string.sumup_api_transaction_gateway_url));
    }

    /** Sets the object's injected members from the SDK's scope. */
    public void inject(Object target) {
        Toothpick.inject(target, mScope);
    }

    public UserPreferences getUserPreferences() {
        return new UserPreferences(getPreferences());
    }

    public PaymentController getPaymentController() {
        return mPaymentController;
    }

    /** The SDK's shared instance of the type given. */
    public <T> T get(Class<T> type) {
        return mScope.getInstance(type);
    }

    /** The merchant API's base URL: the setting of that name, else the address the SDK was built with. */
    public static String getApiUrl() {
        CoreState state = Instance();
        return state.getPreferences().getString(KEY_API_URL, state.mContext.getString(R.string.sumup_api_url));
    }

    /** The web dashboard's base URL: the setting of that name, else the address the SDK was built with. */
    public String getApiDashboardUrl() {
        return getPreferences().getString(KEY_API_DASHBOARD_URL, mContext.getString(R.string.sumup_api_dashboard_url));
    }

    /** The sign-in server's address (its issuer): the setting of that name, else the address the SDK was built with. */
    public static String getAuthUrl() {
        CoreState state = Instance();
        return state.getPreferences().getString(KEY_AUTH_URL, state.mContext.getString(R.string.sumup_auth_url));
    }

    public Context getContext() {
        return mContext;
    }

    public SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
