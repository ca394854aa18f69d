package com.fenvevo.merchant.reader.identitylib.helpers

import com.fenvevo.base.common.config.LoginStateProvider
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import javax.inject.Inject

/**
 * Signed in while the identity model holds an access token.
 */
class UserLoginStateProvider @Inject constructor(
    private val identityModel: IdentityModel,
) : LoginStateProvider {

    override fun isLoggedIn(): Boolean = identityModel.accessToken != null
}
