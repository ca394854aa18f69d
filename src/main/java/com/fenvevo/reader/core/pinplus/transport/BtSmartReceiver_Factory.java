/*
 * Builds BtSmartReceiver instances from three providers: a BtSmartReceiver.Callback, remote config
 * and a card reader manager. get resolves them in that order and passes the values to newInstance,
 * which calls the receiver constructor; each call returns a new receiver and asks every provider
 * again.
 */
package com.fenvevo.reader.core.pinplus.transport;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderManager;

import javax.inject.Provider;

public final class BtSmartReceiver_Factory implements Provider<BtSmartReceiver> {
    /**
     * Supplies the callback handed to each new receiver; which object it returns each time is up
     * to the provider.
     */
    private final Provider<BtSmartReceiver.Callback> callbackProvider;

    private final Provider<RemoteConfig> remoteConfigProvider;

    private final Provider<CardReaderManager> cardReaderManagerProvider;

    public BtSmartReceiver_Factory(Provider<BtSmartReceiver.Callback> callbackProvider,
            Provider<RemoteConfig> remoteConfigProvider,
            Provider<CardReaderManager> cardReaderManagerProvider) {
        this.callbackProvider = callbackProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.cardReaderManagerProvider = cardReaderManagerProvider;
    }

    public static BtSmartReceiver_Factory create(
            Provider<BtSmartReceiver.Callback> callbackProvider,
            Provider<RemoteConfig> remoteConfigProvider,
            Provider<CardReaderManager> cardReaderManagerProvider) {
        return new BtSmartReceiver_Factory(
                callbackProvider,
                remoteConfigProvider,
                cardReaderManagerProvider
        );
    }

    /**
     * Direct path for callers that already hold the callback, config and manager, taken in
     * constructor order.
     */
    public static BtSmartReceiver newInstance(BtSmartReceiver.Callback callback,
            RemoteConfig remoteConfig, CardReaderManager cardReaderManager) {
        return new BtSmartReceiver(callback, remoteConfig, cardReaderManager);
    }

    @Override
    public BtSmartReceiver get() {
        return newInstance(
                callbackProvider.get(),
                remoteConfigProvider.get(),
                cardReaderManagerProvider.get()
        );
    }
}
