/*
 * Defines call placement, listener registration, hang-up and status queries for a SIP phone
 * manager, plus the RegistrationStatus values shown by the status icon.
 */
package com.cyridor.dispatch.sip;

import java.util.List;

import app.sip3.SipCallListener;
import app.sip3.SipRegistrationListener2;

public interface SipPhoneManager {

    void initiateCall(String phoneNumber, String displayName, SipRegistrationListener2 listener);

    int addCallListener(SipCallListener listener);

    boolean isAvailable();

    void unregister();

    void removeCallListener(SipCallListener listener);

    void hangUpAll();

    RegistrationStatus getRegistrationStatus();

    List<PhoneCall> getCalls();

    /**
     * API_UNAVAILABLE is the value that isAvailable() in AbstractSipPhoneManager tests for.
     */
    public enum RegistrationStatus {
        REGISTERING,
        REGISTRATION_DONE,
        CONNECTION_ERROR,
        INVALID_CONNECTION_SETTINGS,
        REGISTRATION_FAILED,
        NOT_REGISTERED, API_UNAVAILABLE
    }

}
