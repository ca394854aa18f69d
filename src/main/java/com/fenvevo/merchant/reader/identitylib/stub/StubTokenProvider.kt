/*
 * getToken never invokes the callback, so a caller waiting on it receives neither a token nor an
 * error.
 */
package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import javax.inject.Inject

class StubTokenProvider @Inject constructor() : TokenProvider {

    override fun getToken(callback: TokenProvider.TokenCallback) {}
}
