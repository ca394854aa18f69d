package com.fenvevo.merchant.reader.identitylib.ui.activities

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.contracts.model.AuthEnvironment
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.helper.FreshAuthStateProvider
import com.fenvevo.identity.auth.implementation.sso.data.AppAuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi
import com.fenvevo.identity.auth.implementation.sso.data.network.ConfigurationClient
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthPreferencesManager
import com.fenvevo.identity.auth.implementation.sso.manager.AppAuthRequestManager
import com.fenvevo.merchant.CoreState
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity
import com.fenvevo.merchant.reader.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationService
import retrofit2.Retrofit

/**
 * The SDK's login screen, which SumUpAPI.openLoginActivity opens for a result. Log in signs the
 * merchant in through the identity library (AppAuthRequestManager): the sign-in page of the server
 * the SDK's setting "auth_url" names opens in the browser, and the code it hands back is traded for
 * the merchant's tokens, which the library keeps. Signed in, the screen answers 1; a sign-in that
 * did not succeed (a refused password, no server) says so and offers Log in again; Back leaves
 * without an answer.
 */
class LoginActivity : AppCompatActivity() {
    private lateinit var authorizationService: AuthorizationService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sumup_activity_login)
        authorizationService = AuthorizationService(this)
        findViewById<TextView>(R.id.sumup_login_button).setOnClickListener { logIn() }
    }

    private fun logIn() {
        val message = findViewById<TextView>(R.id.sumup_login_message)
        message.text = null
        lifecycleScope.launch {
            val state = runCatching {
                val authUrl = CoreState.getAuthUrl()
                val errorHelper = AuthErrorHelper()
                val dispatchers = CoroutinesDispatcherProvider()
                val repository = AppAuthRepository(
                    ConfigurationClient(errorHelper, NO_LOG),
                    AuthPreferencesManager(this@LoginActivity, FreshAuthStateProvider()),
                    dispatchers,
                    Retrofit.Builder().baseUrl("$authUrl/").build().create(LoginMigrationHintApi::class.java),
                )
                val environment = object : AuthEnvironmentContract {
                    override val authEnvironment = AuthEnvironment(authUrl)
                }
                val manager = AppAuthRequestManager(authorizationService, repository, environment, NO_LOG, errorHelper, dispatchers)
                manager.initAuthRequestResultStateFlow(AuthRequestState.InProgress)
                manager.login(this@LoginActivity, AuthRequestConfig(CLIENT_ID, Uri.parse("$packageName://auth-callback")))
                manager.getAuthRequestResultStateFlow().first { it !is AuthRequestState.InProgress }
            }.getOrNull()
            if (state is AuthRequestState.Succeeded) {
                setResult(LoadSumUpPaymentsActivity.RESULT_CODE_SUCCESSFUL)
                finish()
            } else {
                message.setText(R.string.sumup_login_refused)
            }
        }
    }

    override fun onDestroy() {
        authorizationService.dispose()
        super.onDestroy()
    }

    private companion object {
        /** The client id the SDK's sign-in config (AppAuthRequestConfigProvider) gives outside the register app. */
        const val CLIENT_ID = "android_merchant_app"

        val NO_LOG = object : AuthLoggingContract {
            override fun logTokenRefreshResult(isForceRefresh: Boolean, throwable: Throwable?) {}
            override fun logTokenRefreshResult(isSuccess: Boolean, tokenError: TokenError?) {}
            override fun logUnexpectedError(name: String, throwable: Throwable) {}
        }
    }
}
