package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;

import yn.a_2;

/**
 * Same dependency set and order as BtSmartAirTransport_Factory, but it builds
 * BtSmartPinPlusTransport. The listener comes before the reader parameters.
 */
public final class BtSmartPinPlusTransport_Factory implements a_2<BtSmartPinPlusTransport> {
    private final a_2<Context> contextProvider;

    private final a_2<TransportListener> transportListenerProvider;

    private final a_2<ReaderParameters> readerParametersProvider;

    private final a_2<RemoteConfig> remoteConfigProvider;

    private final a_2<CardReaderManager> cardReaderManagerProvider;

    public BtSmartPinPlusTransport_Factory(a_2<Context> contextProvider,
            a_2<TransportListener> transportListenerProvider,
            a_2<ReaderParameters> readerParametersProvider,
            a_2<RemoteConfig> remoteConfigProvider,
            a_2<CardReaderManager> cardReaderManagerProvider) {
        this.contextProvider = contextProvider;
        this.transportListenerProvider = transportListenerProvider;
        this.readerParametersProvider = readerParametersProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.cardReaderManagerProvider = cardReaderManagerProvider;
    }

    public static BtSmartPinPlusTransport_Factory create(a_2<Context> contextProvider,
            a_2<TransportListener> transportListenerProvider,
            a_2<ReaderParameters> readerParametersProvider,
            a_2<RemoteConfig> remoteConfigProvider,
            a_2<CardReaderManager> cardReaderManagerProvider) {
        return new BtSmartPinPlusTransport_Factory(
                contextProvider,
                transportListenerProvider,
                readerParametersProvider,
                remoteConfigProvider,
                cardReaderManagerProvider
        );
    }

    /**
     * Direct construction from ready values. The order context, listener, parameters, remote
     * config, manager must match the BtSmartPinPlusTransport constructor.
     */
    public static BtSmartPinPlusTransport newInstance(Context context, TransportListener listener,
            ReaderParameters readerParameters, RemoteConfig remoteConfig,
            CardReaderManager cardReaderManager) {
        return new BtSmartPinPlusTransport(context, listener, readerParameters, remoteConfig, cardReaderManager);
    }

    /**
     * Returns a new transport on every call, with each dependency fetched again from its field.
     */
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
