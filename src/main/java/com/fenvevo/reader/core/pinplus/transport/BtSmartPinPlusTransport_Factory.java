/*
 * Creates BtSmartPinPlusTransport instances from providers for a context, a transport listener,
 * reader parameters, remote config and a card reader manager. The constructor and create only keep
 * the providers. get asks each one for a value, in that order, and passes the results to
 * newInstance, which calls the transport constructor. Nothing is kept between calls, so each get
 * produces a separate transport.
 */
package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;

import javax.inject.Provider;

public final class BtSmartPinPlusTransport_Factory implements Provider<BtSmartPinPlusTransport> {
    private final Provider<Context> contextProvider;

    private final Provider<TransportListener> transportListenerProvider;

    private final Provider<ReaderParameters> readerParametersProvider;

    private final Provider<RemoteConfig> remoteConfigProvider;

    private final Provider<CardReaderManager> cardReaderManagerProvider;

    /**
     * No provider is called during construction, so it is fine for a dependency to be unavailable
     * until get runs.
     */
    public BtSmartPinPlusTransport_Factory(Provider<Context> contextProvider,
            Provider<TransportListener> transportListenerProvider,
            Provider<ReaderParameters> readerParametersProvider,
            Provider<RemoteConfig> remoteConfigProvider,
            Provider<CardReaderManager> cardReaderManagerProvider) {
        this.contextProvider = contextProvider;
        this.transportListenerProvider = transportListenerProvider;
        this.readerParametersProvider = readerParametersProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.cardReaderManagerProvider = cardReaderManagerProvider;
    }

    public static BtSmartPinPlusTransport_Factory create(Provider<Context> contextProvider,
            Provider<TransportListener> transportListenerProvider,
            Provider<ReaderParameters> readerParametersProvider,
            Provider<RemoteConfig> remoteConfigProvider,
            Provider<CardReaderManager> cardReaderManagerProvider) {
        return new BtSmartPinPlusTransport_Factory(
                contextProvider,
                transportListenerProvider,
                readerParametersProvider,
                remoteConfigProvider,
                cardReaderManagerProvider
        );
    }

    /**
     * Same parameter order as BtSmartAirTransport_Factory.newInstance, listener second and reader
     * parameters third.
     */
    public static BtSmartPinPlusTransport newInstance(Context context, TransportListener listener,
            ReaderParameters readerParameters, RemoteConfig remoteConfig,
            CardReaderManager cardReaderManager) {
        return new BtSmartPinPlusTransport(context, listener, readerParameters, remoteConfig, cardReaderManager);
    }

    @Override
    public BtSmartPinPlusTransport get() {
        return newInstance(
                contextProvider.get(),
                transportListenerProvider.get(),
                readerParametersProvider.get(),
                remoteConfigProvider.get(),
                cardReaderManagerProvider.get()
        );
    }
}
