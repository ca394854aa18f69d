/*
 * Creates UsbCableTransport instances from just a context and a transport listener. get resolves
 * both providers on every call, context first, and passes them to newInstance, which calls the
 * transport constructor, so each call returns a new transport.
 */
package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;

import javax.inject.Provider;

public final class UsbCableTransport_Factory implements Provider<UsbCableTransport> {
    private final Provider<Context> contextProvider;

    private final Provider<TransportListener> transportListenerProvider;

    public UsbCableTransport_Factory(Provider<Context> contextProvider,
            Provider<TransportListener> transportListenerProvider) {
        this.contextProvider = contextProvider;
        this.transportListenerProvider = transportListenerProvider;
    }

    public static UsbCableTransport_Factory create(Provider<Context> contextProvider,
            Provider<TransportListener> transportListenerProvider) {
        return new UsbCableTransport_Factory(
                contextProvider,
                transportListenerProvider
        );
    }

    /**
     * Direct construction for callers that already hold the context and listener.
     */
    public static UsbCableTransport newInstance(Context context, TransportListener listener) {
        return new UsbCableTransport(context, listener);
    }

    @Override
    public UsbCableTransport get() {
        return newInstance(
                contextProvider.get(),
                transportListenerProvider.get()
        );
    }
}
