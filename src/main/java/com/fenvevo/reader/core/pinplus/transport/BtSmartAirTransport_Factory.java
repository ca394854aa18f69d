/*
 * Supplies BtSmartAirTransport instances from five providers: context, transport listener, reader
 * parameters, remote config and card reader manager. get reads each provider once, in that order,
 * and hands the values to newInstance, which calls the transport constructor. Every call yields a
 * new transport, since nothing is stored between calls.
 */
package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;

import javax.inject.Provider;

public final class BtSmartAirTransport_Factory implements Provider<BtSmartAirTransport> {
    private final Provider<Context> contextProvider;

    private final Provider<TransportListener> transportListenerProvider;

    private final Provider<ReaderParameters> readerParametersProvider;

    private final Provider<RemoteConfig> remoteConfigProvider;

    private final Provider<CardReaderManager> cardReaderManagerProvider;

    /**
     * Stores the five providers unchanged; no provider is called until get runs.
     */
    public BtSmartAirTransport_Factory(Provider<Context> contextProvider,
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

    public static BtSmartAirTransport_Factory create(Provider<Context> contextProvider,
            Provider<TransportListener> transportListenerProvider,
            Provider<ReaderParameters> readerParametersProvider,
            Provider<RemoteConfig> remoteConfigProvider,
            Provider<CardReaderManager> cardReaderManagerProvider) {
        return new BtSmartAirTransport_Factory(
                contextProvider,
                transportListenerProvider,
                readerParametersProvider,
                remoteConfigProvider,
                cardReaderManagerProvider
        );
    }

    /**
     * The listener comes second here, before the reader parameters, so callers must follow this
     * order rather than the one PinPlusAdapter_Factory uses for its listener.
     */
    public static BtSmartAirTransport newInstance(Context context, TransportListener listener,
            ReaderParameters readerParameters, RemoteConfig remoteConfig,
            CardReaderManager cardReaderManager) {
        return new BtSmartAirTransport(context, listener, readerParameters, remoteConfig, cardReaderManager);
    }

    @Override
    public BtSmartAirTransport get() {
        return newInstance(
                contextProvider.get(),
                transportListenerProvider.get(),
                readerParametersProvider.get(),
                remoteConfigProvider.get(),
                cardReaderManagerProvider.get()
        );
    }
}
