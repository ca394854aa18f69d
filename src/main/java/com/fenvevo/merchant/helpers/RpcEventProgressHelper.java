package com.fenvevo.merchant.helpers;

import android.app.Dialog;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

/**
 * Hands the transaction gateway's answers to whoever asked: a handler gets each answer; a response
 * handler closes its progress dialog, then takes a successful answer as its own event type or
 * reports the error, then passes the answer on to the handler it was given.
 */
public final class RpcEventProgressHelper {
    private RpcEventProgressHelper() {
    }

    public interface RpcEventHandler {
        void onRpcEvent(rpcEvent event);
    }

    public abstract static class ResponseProgressHandler<T extends rpcEvent> implements RpcEventHandler {
        private final Dialog mDialog;
        private final RpcEventHandler mParent;

        public ResponseProgressHandler() {
            this(null, null);
        }

        public ResponseProgressHandler(Dialog dialog) {
            this(dialog, null);
        }

        public ResponseProgressHandler(RpcEventHandler parent) {
            this(null, parent);
        }

        private ResponseProgressHandler(Dialog dialog, RpcEventHandler parent) {
            mDialog = dialog;
            mParent = parent;
        }

        public abstract void onSuccess(T event);

        public abstract void onError(rpcEvent event);

        @Override
        @SuppressWarnings("unchecked")
        public void onRpcEvent(rpcEvent event) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (event.isSuccessful()) {
                onSuccess((T) event);
            } else {
                onError(event);
            }
            if (mParent != null) {
                mParent.onRpcEvent(event);
            }
        }
    }
}
