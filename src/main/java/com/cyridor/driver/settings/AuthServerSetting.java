/*
 * Holds the auth server's protocol, domain and use flag in mutable public fields with defaults,
 * and copy returns a separate instance with the same three values.
 */
package com.cyridor.driver.settings;

public class AuthServerSetting {
    public String protocol = "https";
    public String domain = "admin.fleet.example";
    public boolean use_auth_server = true;

    public AuthServerSetting()
    {

    }

    public AuthServerSetting copy()
    {
        AuthServerSetting n = new AuthServerSetting();
        n.protocol = this.protocol;
        n.domain = this.domain;
        n.use_auth_server = this.use_auth_server;
        return n;
    }

    /**
     * Sets protocol and domain from the arguments and always turns use_auth_server on.
     */
    public AuthServerSetting(String protocol, String domain)
    {
        this.protocol = protocol;
        this.domain = domain;
        this.use_auth_server = true;
    }

}
