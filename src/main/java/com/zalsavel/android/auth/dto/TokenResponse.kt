package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize

/**
 * The OAuth server's answer to a token request.
 */
@Keep
data class TokenResponse(
  @JsonDeserialize("access_token") @JsonSerialize("access_token") val accessToken: String?,
  @JsonDeserialize("refresh_token") @JsonSerialize("refresh_token") val refreshToken: String?,
  @JsonDeserialize("expires_in") @JsonSerialize("expires_in") val expiresInSeconds: Int?
)
