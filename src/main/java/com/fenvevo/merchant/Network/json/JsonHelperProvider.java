package com.fenvevo.merchant.Network.json;

import javax.inject.Provider;

/**
 * Hands out the SDK's JSON helper (its constructor is kept to this package).
 */
public class JsonHelperProvider implements Provider<JsonHelper> {
    @Override
    public JsonHelper get() {
        return new GsonHelper();
    }
}
