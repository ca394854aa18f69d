package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.android.logging.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The reader's link over a USB cable. The link opens as soon as the transport is made, off the
 * caller's thread: the first attached device with a vendor-specific interface that has a bulk OUT
 * endpoint is opened and that interface claimed. Messages go out in the order given; the listener
 * hears of readiness, of each message sent and of each failure on the main thread.
 */
public class UsbCableTransport {
    private static final int SEND_TIMEOUT_MS = 5000;
    private static final long WORKER_IDLE_SECONDS = 30;

    private final TransportListener mListener;
    private final UsbManager mUsbManager;
    /** One worker at a time keeps the messages in order; it ends when idle for a while. */
    private final ExecutorService mExecutor =
            new ThreadPoolExecutor(0, 1, WORKER_IDLE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private UsbDeviceConnection mConnection;
    private UsbEndpoint mOutEndpoint;

    public UsbCableTransport(Context context, TransportListener listener) {
        mListener = listener;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mExecutor.execute(this::open);
    }

    private void open() {
        if (mUsbManager != null) {
            for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    UsbInterface usbInterface = device.getInterface(i);
                    UsbEndpoint out = bulkOutEndpoint(usbInterface);
                    if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_VENDOR_SPEC || out == null) {
                        continue;
                    }
                    UsbDeviceConnection connection = openDevice(device);
                    if (connection == null) {
                        continue;
                    }
                    if (!connection.claimInterface(usbInterface, true)) {
                        connection.close();
                        continue;
                    }
                    mConnection = connection;
                    mOutEndpoint = out;
                    notifyListener(Event.READY);
                    return;
                }
            }
        }
        Log.e("No USB reader interface to open");
        notifyListener(Event.ERROR);
    }

    private UsbDeviceConnection openDevice(UsbDevice device) {
        try {
            return mUsbManager.openDevice(device);
        } catch (SecurityException e) {
            Log.e("No permission to open the USB device: " + e.getMessage());
            return null;
        }
    }

    private static UsbEndpoint bulkOutEndpoint(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return endpoint;
            }
        }
        return null;
    }

    /**
     * Sends the bytes as they are; the listener hears onMessageSent once all of them went out,
     * else onError (also when the link is not open).
     */
    public void sendData(byte[] data) {
        mExecutor.execute(() -> {
            boolean sent = mConnection != null
                    && mConnection.bulkTransfer(mOutEndpoint, data, data.length, SEND_TIMEOUT_MS) == data.length;
            notifyListener(sent ? Event.SENT : Event.ERROR);
        });
    }

    /** Closes the link once what is queued before it has gone out. */
    public void close() {
        mExecutor.execute(() -> {
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        });
    }

    private void notifyListener(Event event) {
        mMainHandler.post(() -> {
            switch (event) {
                case READY:
                    mListener.onTransportReady();
                    break;
                case SENT:
                    mListener.onMessageSent();
                    break;
                default:
                    mListener.onError();
                    break;
            }
        });
    }

    private enum Event {
        READY,
        SENT,
        ERROR
    }
}
