@file:JvmName("OAuthTokensKt")

package com.zalsavel.android.auth.model

import com.zalsavel.android.auth.dto.decodeAsJwtOrNull

/**
 * Returns a string with the user id from the access token and a copy of the original object with partially masked tokens.
 */
fun OAuthTokens.withUserIdAndRedactedTokens(): String {
    // Null when there is no access token or it does not decode as a JWT carrying a user id.
    val userId =
        accessToken
            ?.decodeAsJwtOrNull()
            ?.user
            ?.userId
    // Keeps the first and last two characters, for example "abcdefgh" becomes "ab***gh".
    val maskedAccessToken = accessToken?.let { it.take(2) + "***" + it.takeLast(2) }
    val maskedRefreshToken = refreshToken?.let { it.take(2) + "***" + it.takeLast(2) }

    return mapOf(
        "userId" to userId,
        "tokens" to
            copy(
                accessToken = maskedAccessToken,
                refreshToken = maskedRefreshToken
            ).toString()
    ).toString()
}

fun List<OAuthTokens>.withUserIdAndRedactedTokens(): String =
    map { it.withUserIdAndRedactedTokens() }.toString()
