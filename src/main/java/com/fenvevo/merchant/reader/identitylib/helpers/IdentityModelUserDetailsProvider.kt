package com.fenvevo.merchant.reader.identitylib.helpers

import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel

/**
 * The signed-in merchant's details, as the identity model holds them at the moment they are read.
 */
class IdentityModelUserDetailsProvider(
    private val identityModel: IdentityModel,
) : UserDetailsProvider {
    override val merchantCode: String?
        get() = identityModel.merchantCode
    override val businessCountryCode: String?
        get() = identityModel.businessCountryCode
    override val businessCategoryCode: String?
        get() = identityModel.businessCategoryCode
}
