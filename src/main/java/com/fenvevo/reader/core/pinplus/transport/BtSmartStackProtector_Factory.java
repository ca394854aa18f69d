/*
 * Supplies BtSmartStackProtector instances from four providers: a context, a
 * BtSmartStackProtector.Callback, remote config and a card reader manager. create and the
 * constructor only store them. get resolves each provider once, in that order, and forwards the
 * values to newInstance, which calls the protector constructor. No instance is kept, so each get
 * yields a new protector.
 */
package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderManager;

import javax.inject.Provider;

public final class BtSmartStackProtector_Factory implements Provider<BtSmartStackProtector> {
    private final Provider<Context> contextProvider;

    private final Provider<BtSmartStackProtector.Callback> callbackProvider;

    private final Provider<RemoteConfig> remoteConfigProvider;

    private final Provider<CardReaderManager> cardReaderManagerProvider;

    /**
     * Keeps the four providers as given; none of them is called here.
     */
    public BtSmartStackProtector_Factory(Provider<Context> contextProvider,
            Provider<BtSmartStackProtector.Callback> callbackProvider,
            Provider<RemoteConfig> remoteConfigProvider,
            Provider<CardReaderManager> cardReaderManagerProvider) {
        this.contextProvider = contextProvider;
        this.callbackProvider = callbackProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.cardReaderManagerProvider = cardReaderManagerProvider;
    }

    public static BtSmartStackProtector_Factory create(Provider<Context> contextProvider,
            Provider<BtSmartStackProtector.Callback> callbackProvider,
            Provider<RemoteConfig> remoteConfigProvider,
            Provider<CardReaderManager> cardReaderManagerProvider) {
        return new BtSmartStackProtector_Factory(
                contextProvider,
                callbackProvider,
                remoteConfigProvider,
                cardReaderManagerProvider
        );
    }

    /**
     * Arguments go context, callback, remote config, manager, the same order in which get resolves
     * its providers.
     */
    public static BtSmartStackProtector newInstance(Context context,
            BtSmartStackProtector.Callback callback, RemoteConfig remoteConfig,
            CardReaderManager cardReaderManager) {
        return new BtSmartStackProtector(context, callback, remoteConfig, cardReaderManager);
    }

    @Override
    public BtSmartStackProtector get() {
        return newInstance(
                contextProvider.get(),
                callbackProvider.get(),
                remoteConfigProvider.get(),
                cardReaderManagerProvider.get()
        );
    }
}
