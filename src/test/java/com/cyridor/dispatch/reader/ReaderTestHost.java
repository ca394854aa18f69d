package com.cyridor.dispatch.reader;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.MainPreferenceActivity;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.torlatro.sdk.ui.TorlatroActivity;
import com.zalsavel.android.auth.BackendEnvironment;
import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.android.auth.TorlatroAuth;
import com.zalsavel.android.auth.model.ServiceUrls;

import analytics.ViewIds;
import app.cardreader.ui.AppLinkFragment;
import app.http.HttpUrl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import cardreader.state.MirivoReaderV2Uuids;
import standin.reader.CardReaderStandIn;

/** Reaches the card reader settings of the started, signed-in app: main menu Settings, then its card reader entry. */
public final class ReaderTestHost {
    private ReaderTestHost() {
    }

    /**
     * The auth library outlives the test's Application: it is signed out as the settings' account entry does, so
     * that the SDK's sign-in forgets the merchant too.
     */
    public static void signOut() throws InterruptedException {
        if (TorlatroAuth.Companion.getInstance().isLoggedIn()) {
            analytics.TorlatroAuth2.holder.getManager().signOut(null);
            waitFor(() -> !TorlatroAuth.Companion.getInstance().isLoggedIn());
        }
    }

    static Intent openReaderSettings(Activity activity) {
        MainPreferenceActivity settings = openSettings(activity);
        Preference entry = settings.findPreference(settings.getString(R.string.pref_main_key_torlatro_settings));
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        return Shadows.shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Points the card-reader SDK's backend at the sign-in stand-in: the auth library was set up with the
     * live backend environment when the app started; every one of its services is given the stand-in's URL,
     * as a debug build's environment would. Gives back the environment it replaced.
     */
    static BackendEnvironment pointSdkAt(ReaderSignInStandIn signIn) throws Exception {
        Object repository = field(field(TorlatroAuth.Companion.getInstance(), "services"), "clientServicesRepository");
        BackendEnvironment live = (BackendEnvironment) field(repository, "environment");
        Map<String, ServiceUrls> urls = new HashMap<>();
        for (Object service : ((Map<?, ?>) field(live, "fallbackUrls")).keySet()) {
            urls.put((String) service, ServiceUrls.Companion.create(Collections.singletonList(HttpUrl.parse(signIn.baseUrl()))));
        }
        Constructor<BackendEnvironment> make = BackendEnvironment.class.getDeclaredConstructor(String.class, String.class, Map.class);
        make.setAccessible(true);
        return pointSdkAt(make.newInstance("standin", signIn.baseUrl(), urls));
    }

    /** Sets the backend environment the SDK's auth library reads its services' URLs from; gives back the one before. */
    static BackendEnvironment pointSdkAt(BackendEnvironment backend) throws Exception {
        Object repository = field(field(TorlatroAuth.Companion.getInstance(), "services"), "clientServicesRepository");
        Field environment = repository.getClass().getDeclaredField("environment");
        environment.setAccessible(true);
        BackendEnvironment before = (BackendEnvironment) environment.get(repository);
        environment.set(repository, backend);
        return before;
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static MainPreferenceActivity openSettings(Activity activity) {
        clickMenuEntry(activity, "Settings");
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    static void clickMenuEntry(Activity activity, String label) {
        View root = activity.getWindow().getDecorView();
        RecyclerView list = find(root, RecyclerView.class);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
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
        throw new AssertionError("No menu entry " + label);
    }

    static boolean hasText(View view, String text) {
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

    /**
     * Signs the merchant in from the started app's reader settings (the sign-in page answered by [signIn]), with
     * location and Bluetooth given, and waits for the card-reader feature's reader screen. Gives back the SDK activity.
     */
    static ActivityController<TorlatroActivity> openReaderScreens(Activity activity, ReaderSignInStandIn signIn) throws Exception {
        return openReaderScreens(activity, openReaderSettings(activity), signIn);
    }

    /** As above, for the SDK activity [sdkIntent] opens (a card-reader action's intent). */
    static ActivityController<TorlatroActivity> openReaderScreens(Activity activity, Intent sdkIntent, ReaderSignInStandIn signIn)
            throws Exception {
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Shadows.shadowOf(activity.getSystemService(LocationManager.class)).setLocationEnabled(true);
        ActivityController<TorlatroActivity> sdk = Robolectric.buildActivity(TorlatroActivity.class, sdkIntent).setup();
        Fragment shown = sdk.get().getSupportFragmentManager().getFragments().get(0);
        View button = shown.requireView().findViewById(ViewIds.viewIdLowerU0);
        waitFor(() -> button.getVisibility() == View.VISIBLE && button.isShown());
        button.performClick();
        waitFor(() -> Shadows.shadowOf(sdk.get()).peekNextStartedActivity() != null);
        ActivityController<OAuthActivity> oauth =
                Robolectric.buildActivity(OAuthActivity.class, Shadows.shadowOf(sdk.get()).getNextStartedActivity()).setup();
        Intent browser = Shadows.shadowOf(oauth.get()).getNextStartedActivity();
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(signIn.submitSignIn(browser.getData().toString(), MERCHANT, PASSWORD))));
        waitFor(() -> sdk.get().getSupportFragmentManager().findFragmentById(R.id.torlatro_activity_container) instanceof AppLinkFragment);
        return sdk;
    }

    static final String MERCHANT = "cab@example.com";
    static final String PASSWORD = "pin-4711";

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, () -> { });
    }

    /** Waits as [waitFor] does, running [eachRound] (e.g. a reader's advertising) before every look. */
    public static void waitFor(BooleanSupplier done, Runnable eachRound) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            eachRound.run();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) throw new AssertionError("Timed out waiting");
    }

    /**
     * The reader stand-in advertises once: its advertisement reaches every scan the app has running on the
     * Bluetooth LE scanner (as the radio would; the scanner shadow itself only replays results when a scan starts).
     */
    public static void advertise(CardReaderStandIn reader) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, reader.advertisement()));
        ScanResult result = new ScanResult(adapter.getRemoteDevice(reader.address()), record, -50, System.nanoTime());
        for (ScanCallback callback : Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A V2 reader stand-in with the GATT characteristics the app's reader transport opens. */
    public static CardReaderStandIn v2Reader(String address, String name) {
        MirivoReaderV2Uuids uuids = MirivoReaderV2Uuids.INSTANCE;
        return new CardReaderStandIn(address, name, uuids.getServiceUuid())
                .characteristics(uuids.getWriteUuid(), uuids.getKeyUuid(), uuids.getPairingUuid(), uuids.getNotifyUuid());
    }

    /**
     * Puts the reader stand-in in reach of the phone's Bluetooth LE: each GATT connection the app opens to its address
     * is answered by the reader (its service offered, its characteristics allowed to notify, the link connected).
     */
    public static void inReach(CardReaderStandIn reader) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.address());
        Shadows.shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        Shadows.shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = Shadows.shadowOf(gatt);
            CardReaderStandIn.Link end = reader.connect(gatt, link.getGattCallback());
            link.setGattCallback(end);
            link.addDiscoverableService(end.service());
            for (BluetoothGattCharacteristic characteristic : end.notifying()) {
                link.allowCharacteristicNotification(characteristic);
            }
            new Thread(() -> link.notifyConnection(reader.address())).start();
        });
    }

    /**
     * The phone's network comes up: the platform reports an unmetered internet network to the callbacks the app
     * registered with Robolectric's ConnectivityManager.
     */
    static void networkUp(Activity activity) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(1);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, capabilities);
        }
    }
}
