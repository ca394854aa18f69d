package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.identity.auth.api.token.provider.RefreshTokenProvider
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class StubRefreshTokenProvider @Inject constructor(): RefreshTokenProvider {
    /**
     * Each call returns a new MutableSharedFlow with no replay that nothing emits to, so
     * collectors wait and never receive a token.
     */
    override fun observeTokenRefresh(): SharedFlow<String> {
        return MutableSharedFlow()
    }
}
