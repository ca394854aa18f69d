/*
 * Implements a SIP account that does nothing. It reports itself as unavailable, disabled and not
 * registered, keeps no listeners or calls, and ignores connection, configuration and hang-up
 * requests.
 */
package app.sip4;

import com.cyridor.dispatch.sip.PhoneCall;
import com.cyridor.dispatch.sip.SipPhoneManager;

import java.util.ArrayList;
import java.util.List;

import app.sip.SipAccount;

import app.sip3.SipCallListener;

import app.sip3.SipRegistrationListener2;

public class NoOpSipService implements SipAccount {
    @Override
    public void initiateCall(String number, String label, SipRegistrationListener2 listener) {
        // Any call attempt at once tells the listener of a registration change, with a null first
        // argument and false.
        listener.onRegistrationChanged(null, false);
    }

    @Override
    public void connect() {
    }

    @Override
    public int addCallListener(SipCallListener listener) {
        // The listener is not stored; 0 is returned.
        return 0;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void unregister() {
    }

    @Override
    public void removeCallListener(SipCallListener listener) {
    }

    @Override
    public void configure(String account, String password, String host, int port, String proxy, String realm, int proxyPort, String displayName) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void hangUpAll() {
    }

    @Override
    public SipPhoneManager.RegistrationStatus getRegistrationStatus() {
        return SipPhoneManager.RegistrationStatus.NOT_REGISTERED;
    }

    @Override
    public List<PhoneCall> getCalls() {
        // A new empty list is returned on each call.
        return new ArrayList<>();
    }
}
