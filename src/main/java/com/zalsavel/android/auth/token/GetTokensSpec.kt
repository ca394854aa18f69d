package com.zalsavel.android.auth.token

/**
 * What a token request to the OAuth server sends as its grant.
 */
internal sealed class GetTokensSpec {
    abstract val grant: Map<String, String>
}

/**
 * New tokens for a refresh token.
 */
internal class RefreshGetTokensSpec private constructor(val refreshToken: String) : GetTokensSpec() {
    override val grant get() = mapOf("grant_type" to "refresh_token", "refresh_token" to refreshToken)

    class NewBuilder {
        private var refreshToken: String? = null

        fun setRefreshToken(refreshToken: String): NewBuilder = apply { this.refreshToken = refreshToken }

        fun build() = RefreshGetTokensSpec(requireNotNull(refreshToken) { "refreshToken must not be null" })
    }
}

/**
 * Tokens for the code the sign-in page sent back to [redirectUri], proven with the PKCE
 * [codeVerifier] of the authorize request.
 */
internal class CodeGetTokensSpec(
    val code: String,
    val codeVerifier: String,
    val redirectUri: String,
) : GetTokensSpec() {
    override val grant get() = mapOf(
        "grant_type" to "authorization_code",
        "code" to code,
        "code_verifier" to codeVerifier,
        "redirect_uri" to redirectUri,
    )
}
