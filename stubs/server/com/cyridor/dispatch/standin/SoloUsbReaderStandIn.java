package com.cyridor.dispatch.standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Stand-in for a card reader plugged in over a USB cable: a device with the vendor and product ids
 * the SDK takes for a Solo, one vendor-specific interface with a bulk IN and a bulk OUT endpoint,
 * attached through Robolectric's UsbManager shadow with the user's permission given. It keeps what
 * the phone sends it (received()); it answers nothing, as the code gives no reply of the reader's
 * to the messages sent over the cable. The tests using it install {@link RecordingUsbManager}.
 */
public final class SoloUsbReaderStandIn {
    private static final int SOLO_VENDOR_ID = 0x345B;
    private static final int SOLO_PRODUCT_ID = 0x0002;
    private static final List<UsbDeviceConnection> OPENED = new ArrayList<>();

    private final UsbDevice device;

    private SoloUsbReaderStandIn(UsbDevice device) {
        this.device = device;
    }

    /** A Solo plugged in. */
    public static SoloUsbReaderStandIn plugIn(Context context) {
        return attach(context, SOLO_VENDOR_ID, SOLO_PRODUCT_ID, UsbConstants.USB_CLASS_VENDOR_SPEC);
    }

    /** Another USB device plugged in (its only interface of the given class), not a reader. */
    public static SoloUsbReaderStandIn plugInOther(Context context, int interfaceClass) {
        return attach(context, 0x046D, 0xC31C, interfaceClass);
    }

    private static SoloUsbReaderStandIn attach(Context context, int vendorId, int productId, int interfaceClass) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "reader", interfaceClass, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        IUsbSerialReader serial = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "110012345678";
            }
        };
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0,
                "Reader maker", "Reader", "1.0", new UsbConfiguration[] {configuration}, "110012345678",
                false, false, false, false, false).build(serial);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        ((ShadowUsbManager) Shadow.extract(usbManager)).addOrUpdateUsbDevice(device, true);
        return new SoloUsbReaderStandIn(device);
    }

    public UsbDevice device() {
        return device;
    }

    /** All bytes the phone sent to this device so far, over every connection opened to it. */
    public byte[] received() throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        synchronized (OPENED) {
            for (UsbDeviceConnection connection : OPENED) {
                InputStream sent = ((ShadowUsbDeviceConnection) Shadow.extract(connection)).getOutgoingDataStream();
                byte[] buffer = new byte[sent.available()];
                int read = sent.read(buffer);
                all.write(buffer, 0, Math.max(read, 0));
            }
        }
        return all.toByteArray();
    }

    /** Robolectric's UsbManager shadow, keeping each connection it opens so that the stand-in can read it. */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        @Resetter
        public static void reset() {
            ShadowUsbManager.reset();
            synchronized (OPENED) {
                OPENED.clear();
            }
        }

        @Override
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection connection = super.openDevice(device);
            synchronized (OPENED) {
                OPENED.add(connection);
            }
            return connection;
        }
    }
}
