package com.cyridor.dispatch.reader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Parcelable;

import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction;
import com.torlatro.sdk.feature.cardreader.ui.readers.usb.ReaderUsbDeviceAttachedActivity;
import com.torlatro.sdk.ui.TorlatroActivity;
import com.zalsavel.android.auth.BackendEnvironment;
import com.zalsavel.android.auth.TorlatroAuth;

import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import standin.reader.CardReaderStandIn;

/**
 * Job 2, USB: a reader plugged in by cable starts the USB attach activity, which asks the reader over the cable for
 * its device info and opens the SDK's direct pair for it (pair type USB, its serial, model, colour and Bluetooth
 * address). Runs in a sandbox of its own, as the SDK keeps its USB manager and reader hub for the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", instrumentedPackages = "standin.reader.usb", shadows = ReaderUsbAttachTest.CableUsbManager.class)
public class ReaderUsbAttachTest {
    /** The reader whose cable the next USB connection the app opens is plugged into. */
    static volatile CardReaderStandIn plugged;
    private static volatile Thread cableReader;
    private DispatchServer server;
    private ReaderSignInStandIn signIn;
    private BackendEnvironment live;

    @After
    public void stopServers() throws Exception {
        plugged = null;
        if (cableReader != null) cableReader.interrupt();
        if (TorlatroAuth.Companion.getInstance().isLoggedIn()) {
            analytics.TorlatroAuth2.holder.getManager().signOut(null);
            ReaderTestHost.waitFor(() -> !TorlatroAuth.Companion.getInstance().isLoggedIn());
        }
        if (live != null) ReaderTestHost.pointSdkAt(live);
        if (signIn != null) signIn.stop();
        if (server != null) server.stop();
    }

    @Test
    public void pluggedReaderOpensTheDirectPairForItsCable() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant(ReaderTestHost.MERCHANT, ReaderTestHost.PASSWORD, "Demo Taxi AB")
                .betaFeatures("payments-sdk-android-cardreader-usb-transport-GA");
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        live = ReaderTestHost.pointSdkAt(signIn);
        // The driver has the card reader settings open (signed in to the SDK) when the reader is plugged in.
        ReaderTestHost.openReaderScreens(activity, signIn);
        plugged = ReaderTestHost.v2Reader("C0:FF:EE:00:00:03", "Acme 9K4").model("zalsaVel Card Reader Three").color(1);
        UsbDevice device = plugIn(activity);

        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
        Activity attach = Robolectric.buildActivity(ReaderUsbDeviceAttachedActivity.class, attached).setup().get();
        ReaderTestHost.waitFor(() -> Shadows.shadowOf(attach).peekNextStartedActivity() != null);

        Intent started = Shadows.shadowOf(attach).getNextStartedActivity();
        assertEquals(TorlatroActivity.class.getName(), started.getComponent().getClassName());
        Uri link = ((CardReaderAction.DirectPair) started.getParcelableExtra("TorlatroSDKActivity::Action")).getUri();
        assertEquals("usb", link.getQueryParameter("pair-type"));
        assertEquals("0000012345", link.getQueryParameter("device"));
        assertEquals("v3", link.getQueryParameter("model"));
        assertEquals("1", link.getQueryParameter("color"));
        assertEquals("C0:FF:EE:00:00:03", link.getQueryParameter("bt-address"));
    }

    /** The reader's cable in the phone: a vendor-specific interface with a bulk IN and OUT endpoint, permission given. */
    private static UsbDevice plugIn(Context context) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "reader", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        IUsbSerialReader serial = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "0000012345";
            }
        };
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x2A29, 0xA6AA, 0, 0, 0,
                "Reader maker", "Card reader", "1.0", new UsbConfiguration[] {configuration}, "0000012345",
                false, false, false, false, false).build(serial);
        Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Robolectric's UsbManager shadow, joining each connection the app opens to the plugged reader's cable. */
    @Implements(UsbManager.class)
    public static class CableUsbManager extends ShadowUsbManager {
        @Override
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection connection = super.openDevice(device);
            CardReaderStandIn reader = plugged;
            if (connection != null && reader != null) {
                ShadowUsbDeviceConnection link = Shadow.extract(connection);
                // Robolectric's USB request waits for a whole buffer (one packet): the reader's frames are sent in whole
                // packets, zero-filled at the end, as the app's transport cuts what it reads past a frame.
                CardReaderStandIn.Cable cable = reader.cable(frame -> link.writeIncomingData(
                        java.util.Arrays.copyOf(frame, (frame.length + 63) / 64 * 64)));
                cableReader = new Thread(() -> {
                    byte[] buffer = new byte[512];
                    try {
                        // The connection's outgoing pipe is laid once the app claims the reader's interface.
                        while (ReflectionHelpers.getField(link, "outgoingDataPipedInputStream") == null) {
                            Thread.sleep(10);
                        }
                        InputStream sent = link.getOutgoingDataStream();
                        for (int read; (read = sent.read(buffer)) > 0; ) {
                            cable.fromPhone(java.util.Arrays.copyOf(buffer, read));
                        }
                    } catch (java.io.IOException | InterruptedException ignored) {
                        // the cable is pulled when the test ends
                    }
                }, "reader-cable");
                cableReader.setDaemon(true);
                cableReader.start();
            }
            return connection;
        }
    }
}
