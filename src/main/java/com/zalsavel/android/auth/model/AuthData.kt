/*
 * Pairs a user's OAuth tokens with their user configuration in one value.
 */
package com.zalsavel.android.auth.model

import com.torlatro.android.entities.UserConfig

data class AuthData(
    val tokens: OAuthTokens,
    val userConfig: UserConfig
)
