package com.fenvevo.merchant.reader.identitylib.models

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager
import com.fenvevo.merchant.reader.identitylib.util.Utils
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The signed-in merchant as the SDK knows them: the merchant code, the business's country and
 * category and the currency the backend charges in (set when the merchant's account is loaded at
 * sign-in; null until then), the access token of the sign-in and this device's UUID.
 */
@Singleton
class IdentityModel @Inject constructor(
    private val identityAuthLoginToggle: IdentityAuthLoginToggle,
    private val authRequestProvider: AuthRequestProvider,
    private val identityPreferencesManager: IdentityPreferencesManager,
    private val deviceUuidFactory: Utils.DeviceUuidFactory,
) {

    var merchantCode: String? = null

    var businessCountryCode: String? = null

    var businessCategoryCode: String? = null

    var serverCurrencyCode: String? = null

    /**
     * The token the identity sign-in keeps; null while nobody is signed in.
     */
    val accessToken: String?
        get() = authRequestProvider.getCachedToken()

    val deviceUUID: UUID
        get() = deviceUuidFactory.deviceUuid
}
