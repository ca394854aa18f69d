/*
 * Sets up, for the card-reader tests, a started app whose driver is signed in and whose
 * card-reader SDK merchant is signed in through a browser page that the test plays itself.
 * startSignedIn starts the dispatch server, the sign-in server and the payment backend, then
 * launches the app. It then points the SDK's auth library at the local servers by reflection and
 * grants permissions, location and network to both Applications. The environment replaced there is
 * kept in live, and stopServers signs out, restores it and stops the servers after each test.
 */
package com.cyridor.dispatch.sdkpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.MainPreferenceActivity;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.cyridor.dispatch.standin.SdkPayStandIn;
import com.cyridor.driver.app.DriverApp;
import com.zalsavel.android.auth.BackendEnvironment;
import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.android.auth.TorlatroAuth;
import com.zalsavel.android.auth.model.ServiceUrls;

import app.http.HttpUrl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The started, signed-in app with the card-reader SDK signed in to its merchant: the SDK's backend points at the
 * sign-in stand-in, its "API" and "CARD_PAYMENT" services at the payment backend stand-in.
 */
abstract class SdkPayHost {
    protected DispatchServer server;
    protected ReaderSignInStandIn signIn;
    protected SdkPayStandIn backend;
    protected Activity activity;
    /**
     * The auth library's environment before pointSdk replaced it; it stays null until then, so
     * stopServers restores only what was actually swapped.
     */
    private BackendEnvironment live;

    @After
    public void stopServers() throws Exception {
        // The auth library outlives the test's Application: it is left signed out, on its own backend.
        com.cyridor.dispatch.reader.ReaderTestHost.signOut();
        // Restored after sign-out and before the servers stop; each null check covers a
        // startSignedIn that failed before that part was made.
        if (live != null) pointSdkAt(live);
        if (backend != null) backend.stop();
        if (signIn != null) signIn.stop();
        if (server != null) server.stop();
    }

    /** Starts the app, signs the driver in, and signs the merchant in to the SDK from the settings' account entry. */
    protected void startSignedIn() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant("cab@example.com", "pin-4711", "Demo Taxi AB");
        // The payment backend is built on the sign-in server's base URL, so both exist before
        // beforeLaunch may configure either.
        backend = new SdkPayStandIn(signIn.baseUrl());
        beforeLaunch();
        activity = StartApp.launch(server);
        StartApp.signIn(activity);
        // Follows launch and driver sign-in because launch sets the auth library up with its live
        // environment; the merchant sign-in below then reaches the local servers.
        pointSdk();
        // The card-reader SDK is set up once a process, with the Application of the first app started in it: the
        // phone's permissions, location and network are given to that one too.
        for (Application app : new Application[]{activity.getApplication(), sdkApplication()}) {
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            Shadows.shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
            networkUp(app);
        }

        MainPreferenceActivity settings = openSettings();
        Preference account = settings.findPreference(settings.getString(R.string.pref_main_key_torlatro));
        // Calls the account preference's click listener directly instead of clicking a view; this
        // makes the settings activity start the SDK's sign-in.
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        signInOnPage(settings, "cab@example.com", "pin-4711");
        // The merchant sign-in finishes asynchronously, so waitFor idles the looper until the app
        // reports it is logged in, or fails the test.
        waitFor(((DriverApp) activity.getApplication())::isLoggedIn);
    }

    /** Adds the stand-ins a test needs beside the dispatch server's, before the app starts. */
    protected void beforeLaunch() {
    }

    /** The phone's network comes up: every network callback hears of an unmetered internet connection. */
    private static void networkUp(Application app) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        // Copied into a set so the SDK's callback, added below, is told only once even when it is
        // also registered with the manager.
        java.util.Set<ConnectivityManager.NetworkCallback> callbacks = new java.util.HashSet<>(Shadows.shadowOf(connectivity).getNetworkCallbacks());
        // The SDK's network module registered its callback when the SDK was set up, which may have been in an
        // earlier test: it hears of the network itself.
        try {
            Field graph = Class.forName("analytics.DependencyGraph").getDeclaredField("registry");
            graph.setAccessible(true);
            Object registry = graph.get(null);
            // Asks the SDK's dependency registry for its HttpClientFactory component, whose
            // networkCallback field holds the callback.
            Object network = registry.getClass().getMethod("getComponent", Class.class).invoke(registry, app.network.HttpClientFactory.class);
            callbacks.add((ConnectivityManager.NetworkCallback) field(network, "networkCallback"));
        } catch (Exception e) {
            // Any failing reflective lookup, such as a renamed field, stops the setup here instead
            // of leaving the SDK without a network.
            throw new IllegalStateException(e);
        }
        for (ConnectivityManager.NetworkCallback callback : callbacks) {
            // Each callback gets the same internet, not-metered capabilities for the manager's
            // active network.
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
        }
    }

    private static Application sdkApplication() throws Exception {
        // HOLDER is read without setAccessible, so it must be accessible as declared; its get()
        // yields the SDK object whose config context leads to the Application.
        Field holder = Class.forName("analytics.Auth2").getDeclaredField("HOLDER");
        Object sdk = holder.get(null).getClass().getMethod("get").invoke(holder.get(null));
        return (Application) ((android.content.Context) field(field(sdk, "config"), "context")).getApplicationContext();
    }

    /**
     * The SDK's auth library was set up with the live backend when the app started; its services are given the
     * stand-ins' URLs, as a debug build's environment would.
     */
    private void pointSdk() throws Exception {
        Object repository = field(field(TorlatroAuth.Companion.getInstance(), "services"), "clientServicesRepository");
        BackendEnvironment current = (BackendEnvironment) field(repository, "environment");
        Map<String, ServiceUrls> urls = new HashMap<>();
        // Each service the live environment has fallback URLs for gets exactly one URL: API and
        // CARD_PAYMENT go to the payment backend, and every other key goes to the sign-in server.
        for (Object service : ((Map<?, ?>) field(current, "fallbackUrls")).keySet()) {
            String url = "API".equals(service) ? backend.apiUrl()
                    : "CARD_PAYMENT".equals(service) ? backend.cardPaymentUrl() : signIn.baseUrl();
            urls.put((String) service, ServiceUrls.Companion.create(Collections.singletonList(HttpUrl.parse(url))));
        }
        // The three-argument constructor is not public; it takes a name, the base URL and the
        // service map built above.
        Constructor<BackendEnvironment> make = BackendEnvironment.class.getDeclaredConstructor(String.class, String.class, Map.class);
        make.setAccessible(true);
        // pointSdkAt hands back the environment it replaced, which is kept for stopServers.
        live = pointSdkAt(make.newInstance("standin", signIn.baseUrl(), urls));
    }

    /**
     * Swaps the repository's environment field in place and returns the old value, so calling it
     * again with that value undoes the swap.
     */
    private static BackendEnvironment pointSdkAt(BackendEnvironment backend) throws Exception {
        Object repository = field(field(TorlatroAuth.Companion.getInstance(), "services"), "clientServicesRepository");
        Field environment = repository.getClass().getDeclaredField("environment");
        environment.setAccessible(true);
        BackendEnvironment before = (BackendEnvironment) environment.get(repository);
        environment.set(repository, backend);
        return before;
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks only at the owner's runtime class, so a field declared in a superclass throws
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Plays the browser on the sign-in page the app opened from [from] and hands its redirect back to the app. */
    protected void signInOnPage(Activity from, String email, String password) throws Exception {
        // The sign-in intent is started asynchronously, so the test waits until one is pending
        // before taking it.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent holder = Shadows.shadowOf(from).getNextStartedActivity();
        // The pending intent is replayed into an OAuthActivity, which in turn starts a VIEW intent
        // carrying the sign-in page URL.
        ActivityController<OAuthActivity> oauth = Robolectric.buildActivity(OAuthActivity.class, holder).setup();
        Intent browser = Shadows.shadowOf(oauth.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // submitSignIn answers that page with the credentials and returns the redirect URL, which
        // reaches OAuthActivity as a new VIEW intent, as a browser's return would.
        String redirect = signIn.submitSignIn(browser.getData().toString(), email, password);
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
    }

    protected MainPreferenceActivity openSettings() {
        clickMenuEntry("Settings");
        // The click only records the settings intent, so the activity is built and set up here by
        // hand.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class, started).setup().get();
        // Runs what the new activity posted to the main looper before its preferences are read.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private void clickMenuEntry(String label) {
        View root = activity.getWindow().getDecorView();
        RecyclerView list = find(root, RecyclerView.class);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling, idling, then measuring and laying the list out at the window's size binds
            // the holder for position i; without the layout an item off screen has no holder.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(0, 0, root.getWidth(), root.getHeight());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && hasText(holder.itemView, label)) {
                holder.itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when no item in the whole adapter shows exactly the label.
        throw new AssertionError("No menu entry " + label);
    }

    static boolean hasText(View view, String text) {
        // contentEquals compares characters, so styled text matches the plain label; the search
        // goes depth-first through all descendants.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Returns the first match in depth-first pre-order, the view itself first, or null when
        // none matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds, each advancing the main looper by 100 ms and sleeping 20 ms of real
        // time, so background threads get up to 30 seconds; the final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
