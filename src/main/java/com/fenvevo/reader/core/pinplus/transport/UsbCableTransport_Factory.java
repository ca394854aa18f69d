package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;

import yn.a_2;

/**
 * Needs only a Context and a TransportListener, with no RemoteConfig or CardReaderManager, unlike
 * the Bluetooth transport factories.
 */
public final class UsbCableTransport_Factory implements a_2<UsbCableTransport> {
    private final a_2<Context> contextProvider;

    private final a_2<TransportListener> transportListenerProvider;

    public UsbCableTransport_Factory(a_2<Context> contextProvider,
            a_2<TransportListener> transportListenerProvider) {
        this.contextProvider = contextProvider;
        this.transportListenerProvider = transportListenerProvider;
    }

    public static UsbCableTransport_Factory create(a_2<Context> contextProvider,
            a_2<TransportListener> transportListenerProvider) {
        return new UsbCableTransport_Factory(
                contextProvider,
                transportListenerProvider
        );
    }

    public static UsbCableTransport newInstance(Context context, TransportListener listener) {
        return new UsbCableTransport(context, listener);
    }

    /**
     * Returns a new transport per call, built from current field values.
     */
    @Override
    public UsbCableTransport get() {
        return newInstance(
                contextProvider.get(),
                transportListenerProvider.get()
        );
    }
}
