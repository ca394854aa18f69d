/*
 * Single-method callback receiving SIP registration status changes from SipPhoneManager.
 */
package app.sip3;

import com.cyridor.dispatch.sip.SipPhoneManager;

@FunctionalInterface
public interface SipEventHandler {
    void onSipEvent(SipPhoneManager.RegistrationStatus status);
}
