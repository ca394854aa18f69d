/*
 * Holds the user claim nested in a Jwt as four nullable strings taken from userType, uuid, orgUuid
 * and userRole.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize

@Keep
class JwtUser(
  @JsonDeserialize("userType") val type: String?,
  @JsonDeserialize("uuid") val userId: String?,
  @JsonDeserialize("orgUuid") val organizationId: String?,
  @JsonDeserialize("userRole") val role: String?
)
