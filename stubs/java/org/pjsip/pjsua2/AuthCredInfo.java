package org.pjsip.pjsua2;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 * dataType 0 means data is the plain password.
 */
public class AuthCredInfo {
    private final String scheme;
    private final String realm;
    private final String username;
    private final int dataType;
    private final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }

    public String getUsername() {
        return username;
    }

    public String getData() {
        return data;
    }
}
