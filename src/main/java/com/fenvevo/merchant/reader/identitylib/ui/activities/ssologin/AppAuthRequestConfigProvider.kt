/*
 * Builds the AuthRequestConfig that starts an SSO login: a client id chosen by whether this is the
 * register app, a redirect URI made from the package name, a fixed profile:write scope, and a map
 * of extra params. All inputs are read through getters or functions, so each getAuthRequestConfig
 * call picks up the current locale, device id and stored MFA key id rather than values cached at
 * construction.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin

import android.content.Context
import android.net.Uri
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.base.common.network.UriWrapper
import com.fenvevo.base.common.util.LocaleUtils
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import javax.inject.Inject

internal class AppAuthRequestConfigProvider @Inject constructor(
    private val context: Context,
    private val deviceInformation: DeviceInformation,
    private val configProvider: ConfigProvider,
    private val localeUtils: LocaleUtils,
    private val mfaPreferenceStorage: ReaderMfaPreferenceStorage,
    private val uriWrapper: UriWrapper,
) {

    private val clientId: String
        get() = if (configProvider.isRegisterApp) REGISTER_APP_CLIENT_ID else MERCHANT_APP_CLIENT_ID

    private val deviceUUID: String
        get() = deviceInformation.deviceId

    /**
     * Always carries ui_locales and device_id; login_hint, kiosk_mode="true" and key_id are added
     * only when a hint is passed, the app is the register app, or the MFA storage holds a key id.
     */
    private fun getParams(loginHint: String?): Map<String, String> =
        mutableMapOf(
            "ui_locales" to localeUtils.currentLocale().toString(),
            "device_id" to deviceUUID,
        ).apply {
            loginHint?.let {
                put("login_hint", it)
            }
            if (configProvider.isRegisterApp) {
                put("kiosk_mode", true.toString())
            }
            (mfaPreferenceStorage.softwareKeyId)?.let {
                put(HEADER_KEY_ID, it)
            }
        }

    private val redirectUri: Uri
        get() = uriWrapper.parse("${context.packageName}://auth-callback")

    /**
     * False only for a migration on the merchant app: isMigration=true with isRegisterApp=false
     * gives false, while the register app always gets true.
     */
    private fun shouldShowTrustedWebActivity(isMigration: Boolean) =
        !isMigration || configProvider.isRegisterApp

    fun getAuthRequestConfig(
        loginHint: String? = null,
        isMigration: Boolean = false,
    ) = AuthRequestConfig(
        clientId = clientId,
        redirectUri = redirectUri,
        scopes = listOf("profile:write"),
        params = getParams(loginHint),
        showAsTrustedWebActivity = shouldShowTrustedWebActivity(isMigration),
    )

    private companion object {
        const val MERCHANT_APP_CLIENT_ID = "android_merchant_app"
        const val REGISTER_APP_CLIENT_ID = "android_register_app"
        const val HEADER_KEY_ID = "key_id"
    }
}
