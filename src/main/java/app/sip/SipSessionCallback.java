/*
 * Phone manager callbacks for call start and end, backend selection and a stored-password notice
 * from SipPasswordChecker.
 */
package app.sip;

import com.cyridor.dispatch.sip.SipPhoneManager;

import app.sip3.SipEventHandler;

public interface SipSessionCallback extends SipPhoneManager {
    void onCallStarted(SipEventHandler handler);

    void onCallEnded(SipEventHandler handler);

    void setBackend(SipBackend backend);

    void onPasswordStored();
}
