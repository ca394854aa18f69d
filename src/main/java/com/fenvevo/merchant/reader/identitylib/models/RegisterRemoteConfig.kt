package com.fenvevo.merchant.reader.identitylib.models

import android.content.Context
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.common.config.ConfigProvider
import com.google.gson.Gson
import javax.inject.Inject

/**
 * The register app's remote settings. They are read before anyone signs in, so from the values
 * stored on the device; other apps have none.
 */
class RegisterRemoteConfig @Inject constructor(
    private val context: Context,
    private val configProvider: ConfigProvider,
    private val remoteConfig: RemoteConfig,
    private val gson: Gson,
) {

    val isSsoLoginEnabled: Boolean
        get() = configProvider.isRegisterApp && remoteConfig.cachedBoolForIdentifier(REGISTER_SSO_LOGIN_ENABLED)

    private companion object {
        const val REGISTER_SSO_LOGIN_ENABLED = "register_sso_login_enabled"
    }
}
