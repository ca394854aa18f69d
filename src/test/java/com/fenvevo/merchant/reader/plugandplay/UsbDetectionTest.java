/*
 * Exercises USB reader discovery and USB power cycling under Robolectric, where no USB device is
 * attached. Set-up wires a UsbDiscoveryController to a private EventBus that this test subscribes
 * to, a register-app configuration, and a permission check that fails the test if it is ever
 * called. Discovery is then expected to post one failure event and leave neither a device nor a
 * granted permission behind.
 */
package com.fenvevo.merchant.reader.plugandplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.config.AppConfigProvider;
import com.fenvevo.base.common.config.BuildConfiguration;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.featureflag.FeatureFlagPreferenceManager;
import com.fenvevo.base.common.featureflag.FeatureFlagProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;
import com.fenvevo.merchant.reader.controllers.UsbDiscoveryController;
import com.fenvevo.merchant.reader.events.UsbConnectionFailedEvent;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsbDetectionTest {

    /**
     * Events received from the test's own bus, in posting order.
     */
    private final List<Object> posted = new ArrayList<>();
    private Context context;
    private UsbManager usbManager;
    private AppConfigProvider configProvider;
    private UsbDiscoveryController controller;

    /**
     * Receives failure events once the test is registered on the bus in setUp.
     */
    @Subscribe
    public void onEvent(UsbConnectionFailedEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A fresh bus is built for each test instead of the default instance, so no events from
        // other tests can arrive here. Registering this object routes UsbConnectionFailedEvent to
        // onEvent.
        EventBus bus = EventBus.builder().build();
        bus.register(this);
        configProvider = new AppConfigProvider(
                new BuildConfiguration("com.example.register", false, false, "live", false, false));
        FeatureFlagProvider flags = new FeatureFlagProvider(configProvider);
        FeatureUtils featureUtils = new FeatureUtils(
                new FeatureFlagPreferenceManager(context.getSharedPreferences("flags", Context.MODE_PRIVATE), flags),
                flags);
        // With nothing plugged in there is no device to ask permission for, so any call to this
        // check fails the test.
        CheckUsbPermissions neverAsked = new CheckUsbPermissions() {
            @Override
            public Object invoke(UsbDevice device, Continuation<? super Boolean> continuation) {
                throw new AssertionError("no device to ask for");
            }
        };
        // Both the controller and the Solo identifier share the same Robolectric UsbManager, which
        // has no attached devices.
        controller = new UsbDiscoveryController(context, usbManager, new EventBusWrapper(bus),
                new ReaderOSUtils(new ReaderConfigurationModel()),
                new SoloUsbIdentifier(context, usbManager, featureUtils), neverAsked,
                new CoroutinesDispatcherProvider());
    }

    @Test
    public void withNothingPluggedInDiscoveryReportsNoUsbDevice() {
        // The assertions run right after discover returns, so the failure event is expected to be
        // posted on the calling thread before then.
        controller.discover();

        assertEquals(1, posted.size());
        assertEquals(UsbConnectionFailedEvent.Reason.NO_USB_DEVICE, ((UsbConnectionFailedEvent) posted.get(0)).getReason());
        assertNull(controller.getDevice());
        assertFalse(controller.isPermissionGranted());
    }

    @Test
    public void theUsbPortIsNotPowerCycledWhileNoReaderNeedsIt() {
        // A register app with nothing plugged in may power-cycle; the sysfs node is absent here,
        // so the write fails and no power cycle is reported.
        assertFalse(new UsbPowerCycleManager(context, configProvider).runUsbPowerCycle());
        // A merchant-app configuration, checked apart from the register one, must also report that
        // no power cycle ran.
        AppConfigProvider phoneApp = new AppConfigProvider(
                new BuildConfiguration("com.example.merchant", false, false, "live", false, false));
        assertFalse(new UsbPowerCycleManager(context, phoneApp).runUsbPowerCycle());
    }
}
