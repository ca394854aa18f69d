package com.fenvevo.identity.auth.api.token.provider;

import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError;

/**
 * Hands out a fresh access token, refreshing it first when it has expired.
 */
public interface TokenProvider {

    void getToken(TokenCallback callback);

    interface TokenCallback {
        void onSuccess(String accessToken);

        void onError(TokenError tokenError);
    }
}
