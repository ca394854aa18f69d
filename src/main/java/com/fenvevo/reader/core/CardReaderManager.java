package com.fenvevo.reader.core;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.readerlib.model.BackendLogEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The reader library's shared state: the context its transports open links with, the remote
 * configuration its devices read, and the event bus it reports to. The last one made is the one
 * getInstance() gives; log events meant for the backend go out on its event bus.
 */
public class CardReaderManager {
    private static CardReaderManager sInstance;

    private final Context mContext;
    private final EventBus mEventBus;
    private final RemoteConfig mRemoteConfig;
    private final ConfigProvider mConfigProvider;

    public CardReaderManager(Context context, EventBus eventBus, RemoteConfig remoteConfig,
            ConfigProvider configProvider) {
        mContext = context;
        mEventBus = eventBus;
        mRemoteConfig = remoteConfig;
        mConfigProvider = configProvider;
        sInstance = this;
    }

    public static CardReaderManager getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public RemoteConfig getRemoteConfig() {
        return mRemoteConfig;
    }

    public void logToBackend(BackendLogEvent event) {
        mEventBus.post(event);
    }
}
