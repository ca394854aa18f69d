package com.pellano.ReactNativePjSip;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

/**
 * A pjsua2 account of PjSipService; it passes registration changes and incoming calls to the
 * service.
 */
public class PjSipAccount extends Account {
    private final PjSipService service;

    public PjSipAccount(PjSipService service) {
        this.service = service;
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        service.emitRegistrationChanged(this, prm);
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        service.onIncomingCall(this, prm);
    }
}
