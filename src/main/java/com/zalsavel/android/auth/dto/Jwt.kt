/*
 * Holds the claims of a JWT payload. Each field is bound to its claim key and is nullable, so a
 * missing claim can be held as null.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize

@Keep
class Jwt(
  @JsonDeserialize("iss") val issuer: String?,
  @JsonDeserialize("aud") val audience: String?,
  @JsonDeserialize("exp") val expires: Long?,
  @JsonDeserialize("iat") val issuedAt: Long?,
  @JsonDeserialize("client_id") val clientId: String?,
  @JsonDeserialize("scope") val scopes: List<String>?,
  @JsonDeserialize("renewed") val renewed: Boolean?,
  @JsonDeserialize("user") val user: JwtUser?
)
