/*
 * Feeds intents straight into UsbDeviceDetachedReceiver.onReceive and reads a
 * UsbDeviceManagerImpl's detached-device channel to see what the receiver sent. The first test
 * expects the intent's own device back, wrapped. The second sends an attach intent, a detach
 * intent without a device and a null intent, and expects the channel to stay empty.
 */
package com.torlatro.sdk.feature.cardreader.usb;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.Channel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import usb.wrapper.UsbDeviceManagerImpl;
import usb.wrapper.UsbDeviceWrapper;
import usb.wrapper.UsbDeviceWrapperImpl;

/**
 * A detach broadcast hands its device to the detach events the USB manager disconnects on. The channel is
 * app-wide: the test runs in a sandbox of its own so that no card-reader feature set up by an earlier test
 * takes the event first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "usb.wrapper")
public class UsbDeviceDetachedReceiverTest {

    /**
     * Suspends on receive inside runBlocking, so the test thread waits until a device is sent; if
     * nothing is ever sent, it never returns.
     */
    private static UsbDeviceWrapper next(Channel<UsbDeviceWrapper> channel) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> channel.receive(continuation));
    }

    @Test
    public void detachBroadcastPostsItsDevice() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // A new manager is enough to read what the receiver sends.
        Channel<UsbDeviceWrapper> detached = new UsbDeviceManagerImpl(context).getDetachedDeviceFlow();
        // Shadow.newInstanceOf builds a UsbDevice without calling its constructor; the test only
        // compares it by identity.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);

        new UsbDeviceDetachedReceiver().onReceive(context,
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));

        // assertSame requires the wrapper to hold the very UsbDevice from the intent.
        assertSame(device, ((UsbDeviceWrapperImpl) next(detached)).getDevice());
    }

    @Test
    public void otherActionsAndMissingDevicesAreIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        Channel<UsbDeviceWrapper> detached = new UsbDeviceManagerImpl(context).getDetachedDeviceFlow();
        UsbDeviceDetachedReceiver receiver = new UsbDeviceDetachedReceiver();

        receiver.onReceive(context, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, Shadow.newInstanceOf(UsbDevice.class)));
        receiver.onReceive(context, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        // A null intent has to be handled without throwing.
        receiver.onReceive(context, null);

        // isEmpty does not suspend, so it shows that none of the three calls queued a device.
        assertTrue(detached.isEmpty());
    }
}
