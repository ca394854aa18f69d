package com.fenvevo.merchant.Network;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.JsonRpcHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's backend calls one after another off the main thread with the SDK's JSON-RPC
 * client, and hands each reply, as the action's event, to the handler on the main thread.
 */
public final class rpcManager {
    private static rpcManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private rpcManager() {
    }

    public static synchronized rpcManager Instance() {
        if (sInstance == null) {
            sInstance = new rpcManager();
        }
        return sInstance;
    }

    public void postAction(final rpcAction action, final RpcEventProgressHelper.RpcEventHandler handler) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final rpcEvent event = action.createEvent(CoreState.Instance().get(JsonRpcHttpClient.class).callObject(action));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onRpcEvent(event);
                        }
                    }
                });
            }
        });
    }
}
