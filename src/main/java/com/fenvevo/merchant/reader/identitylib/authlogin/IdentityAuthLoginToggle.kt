package com.fenvevo.merchant.reader.identitylib.authlogin

import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager
import com.fenvevo.merchant.reader.models.AffiliateModel
import javax.inject.Inject

/**
 * Whether the merchant signs in through the identity service (SSO): the merchant app and the SDK
 * always do, the register app once its SSO sign-in is switched on remotely.
 */
class IdentityAuthLoginToggle @Inject constructor(
    private val configProvider: ConfigProvider,
    private val identityPreferencesManager: IdentityPreferencesManager,
    private val affiliateModel: AffiliateModel,
    private val registerSsoFeatureFlag: RegisterSsoFeatureFlag,
) {

    val isEnabled: Boolean
        get() = !configProvider.isRegisterApp || registerSsoFeatureFlag.isEnabled()
}
