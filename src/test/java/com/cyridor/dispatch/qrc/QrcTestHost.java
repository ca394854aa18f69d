package com.cyridor.dispatch.qrc;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cyridor.dispatch.standin.QrcStandIn;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.zalsavel.android.auth.BackendEnvironment;
import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.android.auth.TorlatroAuth;
import com.zalsavel.android.auth.model.ServiceUrls;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import analytics.ViewIds;
import com.torlatro.sdk.core.permission.Prerequisite;
import permissions.requirements.RequirementsFragment;
import permissions.requirements.RequirementsViewModel;
import app.http.HttpUrl;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The card-reader SDK of the started app, pointed at the sign-in and QR-code service stand-ins. */
final class QrcTestHost {
    private QrcTestHost() {
    }

    /**
     * Every service of the SDK's auth library goes to the sign-in stand-in, and the QR-code service to its own
     * stand-in, as a debug build's environment would give them. Gives back the environment it replaced.
     */
    static BackendEnvironment pointSdkAt(ReaderSignInStandIn signIn, QrcStandIn qrc) throws Exception {
        // Reaches the private environment field through the auth singleton's services and their
        // client services repository; if any of these fields is renamed, getDeclaredField throws.
        Object repository = field(field(TorlatroAuth.Companion.getInstance(), "services"), "clientServicesRepository");
        Field environment = repository.getClass().getDeclaredField("environment");
        environment.setAccessible(true);
        BackendEnvironment live = (BackendEnvironment) environment.get(repository);
        Map<String, ServiceUrls> urls = new HashMap<>();
        for (Object service : ((Map<?, ?>) field(live, "fallbackUrls")).keySet()) {
            urls.put((String) service, ServiceUrls.Companion.create(Collections.singletonList(HttpUrl.parse(signIn.baseUrl()))));
        }
        urls.put("QRC_SERVICE", ServiceUrls.Companion.create(Collections.singletonList(HttpUrl.parse("http://127.0.0.1:" + qrc.port()))));
        Constructor<BackendEnvironment> make = BackendEnvironment.class.getDeclaredConstructor(String.class, String.class, Map.class);
        make.setAccessible(true);
        environment.set(repository, make.newInstance("standin", signIn.baseUrl(), urls));
        return live;
    }

    static void restore(BackendEnvironment live) throws Exception {
        // Sign-out runs before the null check, so it happens even when pointSdkAt was never
        // reached.
        com.cyridor.dispatch.reader.ReaderTestHost.signOut();
        if (live == null) return;
        Object repository = field(field(TorlatroAuth.Companion.getInstance(), "services"), "clientServicesRepository");
        Field environment = repository.getClass().getDeclaredField("environment");
        environment.setAccessible(true);
        environment.set(repository, live);
    }

    /**
     * The phone is online (the SDK's network module hears of an unmetered network), the driver has given the
     * location permission, location is on and the phone knows where it is.
     */
    static void allowNetworkAndLocation(Activity activity) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        Network network = ShadowNetwork.newInstance(1);
        // Capabilities are pushed straight into each callback already registered with the shadow
        // connectivity manager, so callbacks registered later hear nothing.
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, capabilities);
        }
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = activity.getSystemService(LocationManager.class);
        Shadows.shadowOf(locations).setLocationEnabled(true);
        // The GPS and network providers are both enabled and each is given the same fix, stamped
        // with the current time.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(59.33);
            here.setLongitude(18.06);
            here.setTime(System.currentTimeMillis());
            Shadows.shadowOf(locations).setProviderEnabled(provider, true);
            Shadows.shadowOf(locations).simulateLocation(here);
        }
    }

    /** Signs the merchant in from the SDK's requirement screen: its button, the sign-in page, the redirect back. */
    static void signInFromRequirements(FragmentActivity sdk, ReaderSignInStandIn signIn) throws Exception {
        // Ready once the requirements fragment's view model holds a list and the sign-in button is
        // visible; the list must then hold at least one entry, since its first entry is read
        // below.
        waitFor(() -> requirements(sdk) != null && requirements(sdk).getRequirements().getValue() != null
                && button(sdk).getVisibility() == View.VISIBLE);
        // An elevated sign-in opens its page by itself as soon as it shows; a first sign-in waits for the tap.
        if (!(requirements(sdk).getRequirements().getValue().get(0) instanceof Prerequisite.Authentication.Elevated)) {
            button(sdk).performClick();
        }
        playSignInPage(sdk, signIn);
        // Done only when the SDK's auth singleton reports a logged-in merchant, which needs the
        // redirect to have been handled.
        waitFor(() -> TorlatroAuth.Companion.getInstance().isLoggedIn());
    }

    /** Plays the browser on the sign-in page the SDK screen opened, and hands its redirect back to the SDK. */
    static void playSignInPage(FragmentActivity sdk, ReaderSignInStandIn signIn) throws Exception {
        waitFor(() -> Shadows.shadowOf(sdk).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, unlike the peek in the wait, so a
        // later call sees only newer starts.
        Intent holder = Shadows.shadowOf(sdk).getNextStartedActivity();
        // The holder intent is handed to an OAuthActivity, which in turn starts the browser intent
        // carrying the sign-in page's URL.
        ActivityController<OAuthActivity> oauth = Robolectric.buildActivity(OAuthActivity.class, holder).setup();
        Intent browser = Shadows.shadowOf(oauth.get()).getNextStartedActivity();
        String redirect = signIn.submitSignIn(browser.getData().toString(), "cab@example.com", "pin-4711");
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
    }

    private static RequirementsViewModel requirements(FragmentActivity sdk) {
        for (Fragment shown : sdk.getSupportFragmentManager().getFragments()) {
            // Only top-level fragments are searched, and the fragment's own provider returns the
            // view model already stored for that fragment, or makes one.
            if (shown instanceof RequirementsFragment) return new ViewModelProvider(shown).get(RequirementsViewModel.class);
        }
        return null;
    }

    private static View button(FragmentActivity sdk) {
        for (Fragment shown : sdk.getSupportFragmentManager().getFragments()) {
            // The first top-level fragment whose view contains the button id wins, and the method
            // returns null if none has it yet.
            if (shown.getView() != null && shown.getView().findViewById(ViewIds.viewIdLowerU0) != null) {
                return shown.getView().findViewById(ViewIds.viewIdLowerU0);
            }
        }
        return null;
    }

    static View waitForView(FragmentActivity activity, int id) throws InterruptedException {
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 1500 rounds. Each round advances the main looper by 100 ms of its
        // clock and sleeps 20 ms of real time for other threads, so the test waits about 30 s of
        // real time at most.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one met in the last round passes
        // and one never met fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
