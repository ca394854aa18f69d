/*
 * Drives the SDK's USB discovery and USB-mode toggle under Robolectric against a plugged-in device
 * object that records the bytes written to it. Each test plugs a device in and builds a discovery
 * controller whose event bus delivers to this class's subscriber methods, then checks the first
 * event posted. It then runs the toggle use case as a coroutine turned into a future and compares
 * the bytes the device received. Waiting is done by polling while idling the main looper, and the
 * default locale is swapped for each test and restored afterwards.
 */
package com.cyridor.dispatch.fenvevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyridor.dispatch.R;

import com.cyridor.dispatch.standin.SoloUsbReaderStandIn;
import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.config.AppConfigProvider;
import com.fenvevo.base.common.config.BuildConfiguration;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.featureflag.FeatureFlagPreferenceManager;
import com.fenvevo.base.common.featureflag.FeatureFlagProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;
import com.fenvevo.merchant.reader.controllers.UsbDiscoveryController;
import com.fenvevo.merchant.reader.events.UsbConnectionEvent;
import com.fenvevo.merchant.reader.events.UsbConnectionFailedEvent;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissionsUseCase;
import com.fenvevo.merchant.reader.plugandplay.ToggleSoloUsbModeUseCase;
import com.fenvevo.merchant.reader.ui.fragments.NoSoloUsbDeviceFragment;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.future.FutureKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A card reader plugged in over USB: the SDK's USB discovery finds the Solo and, the user's
 * permission given, reports it connected; the SDK then switches the reader to USB mode by sending
 * it the toggle command, in the phone's language, over the cable. What the reader answers after
 * that is not in the code: the reader's device layer and its protocol stand nowhere. Another USB
 * device is no reader: discovery says so, and its status screen tells the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SoloUsbReaderStandIn.RecordingUsbManager.class)
public class FenvevoUsbReaderTest {
    /**
     * Filled by the two subscriber methods, which run on whichever thread posts the event
     * (EventBus's default posting mode), while the test thread reads it; the copy-on-write list
     * lets both sides use it without locking. Only the first entry is checked.
     */
    private final List<Object> posted = new CopyOnWriteArrayList<>();
    /**
     * Captured when JUnit builds the instance for each test, before setUp changes the default, so
     * tearDown can restore the locale the rest of the suite expects.
     */
    private final Locale locale = Locale.getDefault();
    private Context context;

    /**
     * Found by bus.register(this) in usbDiscovery; a successful discovery must post this event
     * first.
     */
    @Subscribe
    public void onEvent(UsbConnectionEvent event) {
        posted.add(event);
    }

    /**
     * Collects the failure event for a device that is not a reader; its reason is checked in the
     * second test.
     */
    @Subscribe
    public void onEvent(UsbConnectionFailedEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A phone set to "UK": the reader is told the ISO country, GB.
        Locale.setDefault(new Locale("en", "UK"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Discovery reports on its own schedule, so the test polls until an event arrives, then checks
     * that it is a connection event and that the controller holds the same device object that was
     * plugged in. The toggle then has to finish with true, and the bytes written must be exactly
     * the command carrying the language tag built from the locale set in setUp.
     */
    @Test
    public void soloPluggedInIsFoundAndSwitchedToUsbMode() throws Exception {
        SoloUsbReaderStandIn reader = SoloUsbReaderStandIn.plugIn(context);
        UsbDiscoveryController discovery = usbDiscovery();

        discovery.discover();
        waitFor(() -> !posted.isEmpty());
        assertTrue(posted.get(0) instanceof UsbConnectionEvent);
        assertEquals(reader.device(), discovery.getDevice());

        CompletableFuture<Boolean> switched = toggleUsbMode();
        waitFor(switched::isDone);
        assertTrue(switched.get());
        assertArrayEquals("TOGGLE_USB:lang=en-GB".getBytes(StandardCharsets.US_ASCII), reader.received());
    }

    @Test
    public void anotherUsbDeviceIsNoReaderAndCannotBeSwitched() throws Exception {
        // A device of the HID class is plugged in instead of a reader.
        SoloUsbReaderStandIn keyboard = SoloUsbReaderStandIn.plugInOther(context, UsbConstants.USB_CLASS_HID);
        // The event list is read straight after discover() returns, with no wait, so this test
        // needs the failure to be posted before discover() returns.
        usbDiscovery().discover();
        assertEquals(UsbConnectionFailedEvent.Reason.NO_SOLO_USB_DEVICE, ((UsbConnectionFailedEvent) posted.get(0)).getReason());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its status view exists for
        // findViewById on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NoSoloUsbDeviceFragment()).commitNow();
        assertEquals(host.getString(R.string.sumup_no_air_usb_device),
                ((TextView) host.findViewById(R.id.tv_status)).getText().toString());

        // With no reader present the toggle must still complete, with false, and write nothing to
        // the device: an empty received array.
        CompletableFuture<Boolean> switched = toggleUsbMode();
        waitFor(switched::isDone);
        assertFalse(switched.get());
        assertEquals(0, keyboard.received().length);
    }

    /**
     * Bridges the suspending invoke to a CompletableFuture: the coroutine's continuation is passed
     * straight to invoke, so the future completes with the Boolean it returns. GlobalScope with
     * the default start launches it at once, off the test thread, which is why callers poll
     * isDone.
     */
    private CompletableFuture<Boolean> toggleUsbMode() {
        ToggleSoloUsbModeUseCase toggle = new ToggleSoloUsbModeUseCase(context);
        return FutureKt.future(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> toggle.invoke(continuation));
    }

    private UsbDiscoveryController usbDiscovery() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        SoloUsbIdentifier identifier = soloUsbIdentifier(usbManager);
        // A bus of its own for each controller rather than the default singleton, so registrations
        // from one test never receive events from another.
        EventBus bus = EventBus.builder().build();
        bus.register(this);
        return new UsbDiscoveryController(context, usbManager, new EventBusWrapper(bus),
                new ReaderOSUtils(new ReaderConfigurationModel()), identifier,
                new CheckUsbPermissionsUseCase(context, identifier), new CoroutinesDispatcherProvider());
    }

    /**
     * The USB toggle is written into a private SharedPreferences file. It reaches the identifier
     * through FeatureUtils, together with the flag provider built from the build configuration.
     */
    private SoloUsbIdentifier soloUsbIdentifier(UsbManager usbManager) {
        // A testing build of the register app, with the Solo-over-USB toggle on.
        AppConfigProvider config = new AppConfigProvider(
                new BuildConfiguration("com.example.register.kiwi", false, false, "live", false, false));
        FeatureFlagProvider flags = new FeatureFlagProvider(config);
        FeatureFlagPreferenceManager toggles = new FeatureFlagPreferenceManager(
                context.getSharedPreferences("flags", Context.MODE_PRIVATE), flags);
        toggles.setEnabled("Solo over USB", true);
        return new SoloUsbIdentifier(context, usbManager, new FeatureUtils(toggles, flags));
    }

    /**
     * Polls the condition for up to 30 seconds and fails with an AssertionError on timeout. Each
     * round runs 100 ms of the paused main looper, so work posted to the main thread can progress,
     * then sleeps 20 ms to give background threads time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
