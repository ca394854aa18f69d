package org.pjsip.pjsua2;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 */
public class AccountConfig {
    private String idUri;
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public String getIdUri() {
        return idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }
}
