/*
 * SIP phone manager extended with account configuration, an explicit connect call and an enabled
 * flag.
 */
package app.sip;

import com.cyridor.dispatch.sip.SipPhoneManager;

public interface SipAccount extends SipPhoneManager {
    void connect();

    void configure(String user, String domain, String password, int port, String stun, String proxy, int proxy_ttl,String transport);

    boolean isEnabled();
}
