package org.pjsip.pjsua2;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import standin.sip.SipServer;

/**
 * Stand-in for org.pjsip.pjsua2.Endpoint of pjsua2, the Java binding of the native PJSIP library
 * (the native library cannot be had here). The stand-in's SIP peer is the SIP server stand-in
 * (standin.sip.SipServer), reached by method calls instead of SIP messages. As with the native
 * library, whose callbacks come from its worker thread, callbacks (onRegState, onIncomingCall,
 * onCallState, onCallMediaState) arrive later, not inside the call that caused them: here they
 * are posted to the main thread.
 */
public class Endpoint {
    private static Endpoint instance;

    private final AudDevManager audDevManager = new AudDevManager();
    private Handler handler;
    private boolean started;
    private int nextTransportId = 0;
    private int nextCallId = 0;
    final Map<Integer, SipServer.Call> offeredCalls = new HashMap<>();
    final Map<Integer, Call> calls = new HashMap<>();

    public Endpoint() {
        instance = this;
    }

    public static Endpoint instance() {
        if (instance == null) {
            throw new IllegalStateException("pjsua2 endpoint not created");
        }
        return instance;
    }

    public void libCreate() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void libInit(EpConfig config) {
    }

    public int transportCreate(int type, TransportConfig config) {
        return nextTransportId++;
    }

    public void libStart() {
        started = true;
    }

    public void libDestroy() {
        hangupAllCalls();
        started = false;
        instance = null;
    }

    public int libGetState() {
        return started ? 4 /* PJSUA_STATE_RUNNING */ : 0;
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void hangupAllCalls() {
        for (Call call : calls.values().toArray(new Call[0])) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            call.hangup(prm);
        }
    }

    synchronized int newCallId() {
        return nextCallId++;
    }

    void post(Runnable callback) {
        handler.post(callback);
    }
}
