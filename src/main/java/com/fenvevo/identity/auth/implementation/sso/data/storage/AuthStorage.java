package com.fenvevo.identity.auth.implementation.sso.data.storage;

import net.openid.appauth.AuthState;

/**
 * Keeps the AppAuth state (configuration, authorization and tokens) between runs. Reading it never
 * gives null: without a stored state a fresh one is returned.
 */
public interface AuthStorage {

    AuthState getAuthState();

    /** Null stores a fresh state. */
    void setAuthState(AuthState authState);
}
