package org.pjsip.pjsua2;

import standin.sip.SipServer;

/**
 * Stand-in for org.pjsip.pjsua2.Account of pjsua2, the Java binding of the native PJSIP library
 * (the native library cannot be had here). It registers with the SIP server stand-in
 * (standin.sip.SipServer) as the user of its id URI, with the password of its first credential;
 * subclasses get onRegState and onIncomingCall, posted to the main thread.
 */
public class Account implements SipServer.Client {
    private static int nextId = 0;

    private int id = -1;
    private AccountConfig config;
    private String user;

    public void create(AccountConfig config) {
        create(config, false);
    }

    public void create(AccountConfig config, boolean makeDefault) {
        this.config = config;
        String uri = config.getIdUri();
        String rest = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = rest.indexOf('@');
        user = at >= 0 ? rest.substring(0, at) : rest;
        synchronized (Account.class) {
            id = nextId++;
        }
        if (config.getRegConfig().getRegisterOnAdd()) {
            setRegistration(true);
        }
    }

    public int getId() {
        return id;
    }

    public boolean isValid() {
        return id >= 0;
    }

    String getUser() {
        return user;
    }

    /** Sends REGISTER (renew) or un-REGISTER; the answer comes in onRegState. */
    public void setRegistration(boolean renew) {
        final OnRegStateParam prm = new OnRegStateParam();
        if (renew) {
            AuthCredInfoVector creds = config.getSipConfig().getAuthCreds();
            String password = creds.isEmpty() ? null : creds.get(0).getData();
            int code = SipServer.register(user, password, this);
            prm.setCode(code);
            prm.setReason(code == 200 ? "OK" : "Unauthorized");
            prm.setExpiration(code == 200 ? (int) config.getRegConfig().getTimeoutSec() : 0);
        } else {
            SipServer.unregister(user, this);
            prm.setCode(200);
            prm.setReason("OK");
        }
        Endpoint.instance().post(() -> onRegState(prm));
    }

    /** Unregisters and frees the account. */
    public void delete() {
        if (id >= 0) {
            SipServer.unregister(user, this);
            id = -1;
        }
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    @Override
    public void onIncomingCall(SipServer.Call call) {
        Endpoint endpoint = Endpoint.instance();
        final OnIncomingCallParam prm = new OnIncomingCallParam();
        int callId = endpoint.newCallId();
        synchronized (endpoint.offeredCalls) {
            endpoint.offeredCalls.put(callId, call);
        }
        prm.setCallId(callId);
        endpoint.post(() -> onIncomingCall(prm));
    }
}
