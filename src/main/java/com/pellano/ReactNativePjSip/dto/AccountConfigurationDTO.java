package com.pellano.ReactNativePjSip.dto;

import java.io.Serializable;

/**
 * A SIP account as PjSipService creates it. regTimeout is the registration expiry in seconds;
 * with regOnAdd the account registers as soon as it is created.
 */
public class AccountConfigurationDTO implements Serializable {
    public String name;
    public String username;
    public String authUsername;
    public String domain;
    public String password;
    public String proxy;
    public int port;
    public String transport;
    public int regTimeout;
    public boolean regOnAdd;

    /** "sip:user@domain:port", or without the port when it is 0. */
    public String getIdUri() {
        return "sip:" + username + "@" + domain + (port > 0 ? ":" + port : "");
    }

    public String getRegistrarUri() {
        return "sip:" + domain + (port > 0 ? ":" + port : "");
    }
}
