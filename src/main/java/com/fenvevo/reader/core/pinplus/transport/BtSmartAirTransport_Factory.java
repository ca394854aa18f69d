package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;

import yn.a_2;

/**
 * Builds BtSmartAirTransport from five dependency fields. Unlike PinPlusAdapter_Factory, the
 * listener comes before the reader parameters.
 */
public final class BtSmartAirTransport_Factory implements a_2<BtSmartAirTransport> {
    private final a_2<Context> contextProvider;

    private final a_2<TransportListener> transportListenerProvider;

    private final a_2<ReaderParameters> readerParametersProvider;

    private final a_2<RemoteConfig> remoteConfigProvider;

    private final a_2<CardReaderManager> cardReaderManagerProvider;

    public BtSmartAirTransport_Factory(a_2<Context> contextProvider,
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

    public static BtSmartAirTransport_Factory create(a_2<Context> contextProvider,
            a_2<TransportListener> transportListenerProvider,
            a_2<ReaderParameters> readerParametersProvider,
            a_2<RemoteConfig> remoteConfigProvider,
            a_2<CardReaderManager> cardReaderManagerProvider) {
        return new BtSmartAirTransport_Factory(
                contextProvider,
                transportListenerProvider,
                readerParametersProvider,
                remoteConfigProvider,
                cardReaderManagerProvider
        );
    }

    /**
     * Direct construction from ready values. The order context, listener, parameters, remote
     * config, manager must match the BtSmartAirTransport constructor.
     */
    public static BtSmartAirTransport newInstance(Context context, TransportListener listener,
            ReaderParameters readerParameters, RemoteConfig remoteConfig,
            CardReaderManager cardReaderManager) {
        return new BtSmartAirTransport(context, listener, readerParameters, remoteConfig, cardReaderManager);
    }

    /**
     * Returns a new transport on every call, and each field's get() runs once per call.
     */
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
