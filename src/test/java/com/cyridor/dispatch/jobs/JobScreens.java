package com.cyridor.dispatch.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.app.DriverApp;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.callback.HttpManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The started app for the job screen tests: the stand-in dispatch server with its job side, the
 * app launched and signed in to the main menu, and the shift started.
 */
class JobScreens {
    DispatchServer server;
    JobsStandIn jobs;
    DriverApp app;
    Activity main;

    JobScreens() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        jobs = new JobsStandIn(server);
        // The company's maps proxy on this machine (the dispatch stand-in serves no maps, so
        // geocoding fails at once and the app falls back to its own labels); without one the maps
        // requests have no address at all.
        server.companyInfoExtras.put("maps_proxy_server", "http://127.0.0.1:" + server.port() + "/maps");
    }

    JobScreens start() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main = StartApp.launch(server);
        if (!StartApp.signIn(main) || !"MainMenuFragment".equals(StartApp.rootScreen(main))) {
            throw new AssertionError("not signed in: " + StartApp.rootScreen(main));
        }
        app = (DriverApp) RuntimeEnvironment.getApplication();
        return this;
    }

    /** Starts the shift on vehicle 1 as the shift screen does. */
    JobScreens shift() throws Exception {
        app.getJobController().startTripWithInspection(1, 0, null);
        waitFor(() -> app.getJobController().getShiftState() == 1);
        return this;
    }

    /** A GPS fix at the point, as the phone's receiver reports it. */
    void at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Stops the stand-in once the app's requests have been answered. The app's HTTP dispatcher is
     * one per process with two senders, and a sender is freed only when its answer is handled on
     * the main looper; a test ending before that would leave the next tests a sender short.
     */
    void stop() throws Exception {
        settle();
        server.stop();
        settle();
    }

    private static void settle() throws Exception {
        java.lang.reflect.Field inFlight = HttpManager.class.getDeclaredField("inFlight");
        inFlight.setAccessible(true);
        HttpManager http = HttpManager.getInstance();
        for (int i = 0; i < 150 && inFlight.getInt(http) > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Clicks the view showing the text (or the nearest clickable one around it). */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity the given one started, set up as Android would. */
    static Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        }
        return open(intent);
    }

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // the main looper's clock moves with the real one, so posted delays come due
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
