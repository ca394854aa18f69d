/*
 * Single-method callback reporting whether a phone call's registration is now active.
 */
package app.sip3;

import com.cyridor.dispatch.sip.PhoneCall;

@FunctionalInterface
public interface SipRegistrationListener2 {
    void onRegistrationChanged(PhoneCall call, boolean registered);
}
