package com.cyridor.dispatch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.cyridor.dispatch.standin.DispatchServer;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test run): starts the stand-in dispatch server on a
 * loopback port, points the Application at it as the debug server switch does, runs the launcher
 * activity of the manifest under Robolectric, prints the text of the screen it shows and saves a
 * PNG of it to target/start/screen.png. When the front page and the sign-in screen are there, it
 * signs in as the stand-in's demo driver and prints and saves the screen that follows
 * (target/start/signed-in.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    public static final String COMPANY = "demo";
    public static final String USER = "driver";
    public static final String PASSWORD = "secret";

    @Test
    public void start() throws Exception {
        DispatchServer server = new DispatchServer().addDriver(COMPANY, USER, PASSWORD, "Demo Driver").start();
        try {
            System.out.println("Stand-in dispatch server on " + server.address());
            Activity activity = launch(server);
            ShadowLooper.idleMainLooper();
            show(activity, "target/start/screen.png");
            if (signIn(activity)) {
                show(activity, "target/start/signed-in.png");
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the app as a phone does: the stand-in as its server, an ANDROID_ID, the permissions the
     * front page asks for granted, the session service bindable, then the manifest's launcher activity.
     */
    public static Activity launch(DispatchServer server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        pointAtStandIn(context, server);
        // Robolectric's device has no ANDROID_ID; a phone always has one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a2e71d04b68");
        Shadows.shadowOf((Application) context).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        bindableService(context, "com.cyridor.dispatch.service.SessionService");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Stores the stand-in as the service server with the auth server off, as the debug server
     * switch's confirm does, and applies it to the running Application.
     */
    public static void pointAtStandIn(Context context, DispatchServer server) throws Exception {
        String settings = "{\"auth_server\":{\"protocol\":\"http\",\"domain\":\"127.0.0.1\",\"use_auth_server\":false},"
                + "\"service_server\":{\"protocol\":\"http\",\"domain\":\"127.0.0.1\",\"port\":" + server.port() + "},"
                + "\"debug\":true,\"use_cache_lookup\":false}";
        context.getSharedPreferences("server_settings", Context.MODE_PRIVATE).edit().putString("settings", settings).commit();
        Class<?> store = Class.forName("com.cyridor.driver.app.ServerSettingsStore");
        Object loaded = store.getMethod("getSettings", Context.class).invoke(null, context);
        Object app = context.getApplicationContext();
        app.getClass().getMethod("applyServerSettings", loaded.getClass()).invoke(app, loaded);
        server.onStop(() -> releaseApp(app));
    }

    /**
     * Lets the app's requests end, then closes the UDP socket the app's datagram service holds: Robolectric never ends an
     * Application, and the app takes one of ten ports from 8787 up, so each test gives its port back.
     */
    static void releaseApp(Object app) {
        try {
            finishRequests();
            Field gateway = app.getClass().getDeclaredField("gatewayClient");
            gateway.setAccessible(true);
            Object service = gateway.get(app);
            if (service == null) return;
            Field receiver = service.getClass().getDeclaredField("receiver");
            receiver.setAccessible(true);
            Object current = receiver.get(service);
            receiver.set(service, null);
            if (current != null) current.getClass().getMethod("stop").invoke(current);
            Field socket = service.getClass().getDeclaredField("socket");
            socket.setAccessible(true);
            java.io.Closeable open = (java.io.Closeable) socket.get(service);
            if (open != null) open.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric binds no service by itself: the app's session service is created and its binder
     * handed to bindService, as Android does for a bound service of the app.
     */
    public static void bindableService(Context context, String name) throws Exception {
        Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
        Service service = Robolectric.buildService(type).create().get();
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, type), service.onBind(new Intent(context, type)));
    }

    /**
     * Lets the requests still queued or in flight to the stopped stand-in finish: the app's one HTTP
     * dispatcher frees a sender only when its answer has run on the main looper, and Robolectric drops
     * what is left on that looper when a test ends.
     */
    private static void finishRequests() throws Exception {
        Class<?> type = Class.forName("app.callback.HttpManager");
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        Object manager = instance.get(null);
        if (manager == null) return;
        Field inFlight = type.getDeclaredField("inFlight");
        inFlight.setAccessible(true);
        Field pending = type.getDeclaredField("pendingTasks");
        pending.setAccessible(true);
        for (int i = 0; i < 500 && (inFlight.getInt(manager) > 0 || !((java.util.List<?>) pending.get(manager)).isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** New features (first start), front page, then the sign-in screen with the demo driver's company, user and password. */
    public static boolean signIn(Activity activity) throws Exception {
        // A first start shows the new features over the front page; Done goes back to it.
        View done = activity.findViewById(R.id.fragment_new_features_done_button);
        if (done != null) {
            done.performClick();
            ShadowLooper.idleMainLooper();
        }
        View frontSignIn = activity.findViewById(R.id.fragment_front_page_button_sign_in);
        if (frontSignIn == null) return false;
        frontSignIn.performClick();
        ShadowLooper.idleMainLooper();
        EditText company = activity.findViewById(R.id.fragment_sign_in_edit_text_company);
        if (company == null) return false;
        company.setText(COMPANY);
        ((EditText) activity.findViewById(R.id.fragment_sign_in_edit_text_username)).setText(USER);
        ((EditText) activity.findViewById(R.id.fragment_sign_in_edit_text_password)).setText(PASSWORD);
        activity.findViewById(R.id.fragment_sign_in_button_sign_in).performClick();
        for (int i = 0; i < 200 && !"MainMenuFragment".equals(rootScreen(activity)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("Screen after signing in: " + rootScreen(activity));
        return true;
    }

    /** The main menu's entry with this title, laid out as the screen shows it; null when it isn't shown. */
    public static View menuEntry(Activity activity, int title) {
        RecyclerView list = activity.findViewById(R.id.fragment_main_menu_recycler_view_items);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.fragment_main_menu_item_text_view_title);
            if (text != null && activity.getString(title).contentEquals(text.getText())) {
                return row;
            }
        }
        return null;
    }

    public static String rootScreen(Activity activity) {
        Fragment top = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return top != null ? top.getClass().getSimpleName() : null;
    }

    public static void show(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("=== Screen of " + activity.getClass().getSimpleName() + " ===\n" + text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            if (value != null && value.length() > 0) {
                text.append(value).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
