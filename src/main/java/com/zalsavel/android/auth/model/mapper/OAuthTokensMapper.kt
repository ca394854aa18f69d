/*
 * Turns a token response into OAuthTokens with an absolute expiry and scopes read from the access
 * token, and back into seconds remaining.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.TokenResponse
import com.zalsavel.android.auth.dto.decodeAsJwtOrNull
import com.zalsavel.android.auth.model.OAuthTokens
import java.util.Date

internal class OAuthTokensMapper : Mapper<TokenResponse, OAuthTokens> {

    override fun map(from: TokenResponse): OAuthTokens {
        // For example, 3600 seconds gives now plus 3,600,000 ms; a missing value gives the current
        // time.
        val expirationDate = from.expiresInSeconds?.toInt()
            ?.let { Date(System.currentTimeMillis() + (it * 1000)) }
            ?: Date()
        return OAuthTokens(from.accessToken, from.refreshToken, expirationDate,
            from.accessToken?.decodeAsJwtOrNull()?.scopes ?: throw IllegalArgumentException("Access token contains no scopes")
        )
    }

    /**
     * Remaining seconds are measured from now and truncated, so an expiry 90.5 s ahead gives 90
     * and a past one goes negative.
     */
    override fun inverseMap(from: OAuthTokens) =
        TokenResponse(
            accessToken = from.accessToken,
            refreshToken = from.refreshToken,
            expiresInSeconds = ((from.expirationDate.time - System.currentTimeMillis()) / 1000).toInt()
        )
}
