package org.pjsip.pjsua2;

import standin.sip.SipServer;

/**
 * Stand-in for org.pjsip.pjsua2.Call of pjsua2, the Java binding of the native PJSIP library (the
 * native library cannot be had here). The far end is the SIP server stand-in
 * (standin.sip.SipServer). A Call made with PJSUA_INVALID_ID (-1) is a new outgoing call; one made
 * with the id from onIncomingCall takes that incoming call. onCallState and onCallMediaState are
 * posted to the main thread.
 */
public class Call {
    private final Account account;
    private final Endpoint endpoint = Endpoint.instance();
    private int id;
    private SipServer.Call serverCall;
    private String remoteUri;
    private int state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private int lastStatusCode;
    private boolean media;
    private final AudioMedia audioMedia = new AudioMedia();

    public Call(Account account, int callId) {
        this.account = account;
        this.id = callId;
        if (callId >= 0) {
            synchronized (endpoint.offeredCalls) {
                serverCall = endpoint.offeredCalls.remove(callId);
            }
            if (serverCall != null) {
                remoteUri = "sip:" + serverCall.from;
                state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
                serverCall.setListener(serverListener);
                endpoint.calls.put(id, this);
            }
        }
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return serverCall != null && !serverCall.isEnded();
    }

    public CallInfo getInfo() {
        return new CallInfo(id, state, remoteUri, lastStatusCode);
    }

    public boolean hasMedia() {
        return media;
    }

    /**
     * The index is ignored and one shared AudioMedia comes back; pjsua2 returns the audio media at
     * that index and throws if it has none.
     */
    public AudioMedia getAudioMedia(int medIdx) {
        return audioMedia;
    }

    /** Sends INVITE; throws when the account is not registered with the server. */
    public void makeCall(String dstUri, CallOpParam prm) {
        id = endpoint.newCallId();
        remoteUri = dstUri;
        state = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
        endpoint.calls.put(id, this);
        serverCall = SipServer.invite(account.getUser(), dstUri, serverListener);
        if (serverCall == null) {
            endpoint.calls.remove(id);
            state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
            throw new IllegalStateException("Account is not registered");
        }
    }

    /** 180 only rings; 200 answers; a code of 300 or more declines. */
    public void answer(CallOpParam prm) {
        if (serverCall == null) {
            throw new IllegalStateException("No incoming call");
        }
        int code = prm.getStatusCode();
        // Codes below 200, such as 180, do nothing here; pjsua2 sends them as a provisional
        // response.
        if (code >= 300) {
            hangup(prm);
        } else if (code >= 200) {
            state = pjsip_inv_state.PJSIP_INV_STATE_CONNECTING;
            serverCall.answer();
        }
    }

    public void hangup(CallOpParam prm) {
        if (serverCall == null) {
            throw new IllegalStateException("No call");
        }
        // Zero always becomes 200 here; pjsua2 picks its default by call state, such as 603 for an
        // incoming call not yet answered.
        serverCall.hangUp(prm.getStatusCode() == 0 ? pjsip_status_code.PJSIP_SC_OK : prm.getStatusCode());
    }

    public void delete() {
        endpoint.calls.remove(id);
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    private void changed(int newState, int statusCode, boolean media) {
        state = newState;
        lastStatusCode = statusCode;
        this.media = media || this.media && newState != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        if (newState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            endpoint.calls.remove(id);
        }
        endpoint.post(() -> {
            onCallState(new OnCallStateParam());
            if (media) {
                onCallMediaState(new OnCallMediaStateParam());
            }
        });
    }

    private final SipServer.CallListener serverListener = new SipServer.CallListener() {
        @Override
        public void onRinging(SipServer.Call call) {
            changed(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING, false);
        }

        @Override
        public void onAnswered(SipServer.Call call) {
            changed(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK, true);
        }

        @Override
        public void onEnded(SipServer.Call call, int statusCode) {
            changed(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, statusCode, false);
        }
    };
}
