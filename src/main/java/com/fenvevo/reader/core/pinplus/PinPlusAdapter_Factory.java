/*
 * Builds PinPlusAdapter instances from five injected providers. The constructor and create only
 * store the providers. get pulls one value from each provider in constructor order and passes them
 * to newInstance, which calls the PinPlusAdapter constructor directly. Nothing is cached, so every
 * get call yields a new adapter and asks each provider again; whether those providers hand back
 * shared or fresh objects is up to them.
 */
package com.fenvevo.reader.core.pinplus;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;

import javax.inject.Provider;

/**
 * Implements javax.inject.Provider, so the factory itself can be passed anywhere a provider of
 * adapters is expected.
 */
public final class PinPlusAdapter_Factory implements Provider<PinPlusAdapter> {
    private final Provider<Context> contextProvider;

    private final Provider<ReaderParameters> readerParametersProvider;

    private final Provider<TransportController.TransportControllerListener> listenerProvider;

    private final Provider<RemoteConfig> remoteConfigProvider;

    private final Provider<CardReaderManager> cardReaderManagerProvider;

    /**
     * Holds the providers without calling them; no dependency is resolved until get runs.
     */
    public PinPlusAdapter_Factory(Provider<Context> contextProvider,
            Provider<ReaderParameters> readerParametersProvider,
            Provider<TransportController.TransportControllerListener> listenerProvider,
            Provider<RemoteConfig> remoteConfigProvider,
            Provider<CardReaderManager> cardReaderManagerProvider) {
        this.contextProvider = contextProvider;
        this.readerParametersProvider = readerParametersProvider;
        this.listenerProvider = listenerProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.cardReaderManagerProvider = cardReaderManagerProvider;
    }

    public static PinPlusAdapter_Factory create(Provider<Context> contextProvider,
            Provider<ReaderParameters> readerParametersProvider,
            Provider<TransportController.TransportControllerListener> listenerProvider,
            Provider<RemoteConfig> remoteConfigProvider,
            Provider<CardReaderManager> cardReaderManagerProvider) {
        return new PinPlusAdapter_Factory(
                contextProvider,
                readerParametersProvider,
                listenerProvider,
                remoteConfigProvider,
                cardReaderManagerProvider
        );
    }

    /**
     * Skips the providers entirely, so a caller that already holds the five objects can build an
     * adapter using the same argument order that get uses.
     */
    public static PinPlusAdapter newInstance(Context context, ReaderParameters readerParameters,
            TransportController.TransportControllerListener listener, RemoteConfig remoteConfig,
            CardReaderManager cardReaderManager) {
        return new PinPlusAdapter(context, readerParameters, listener, remoteConfig, cardReaderManager);
    }

    @Override
    public PinPlusAdapter get() {
        return newInstance(
                contextProvider.get(),
                readerParametersProvider.get(),
                listenerProvider.get(),
                remoteConfigProvider.get(),
                cardReaderManagerProvider.get()
        );
    }
}
