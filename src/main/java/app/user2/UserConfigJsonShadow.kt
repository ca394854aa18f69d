/*
 * Serializable response envelope read from the RESPONSE_CODE, RESPONSE_MESSAGE and PAYLOAD keys,
 * with every field nullable and null when its key is absent.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Suppress("PropertyName")
@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.UserConfigJsonShadow")
data class UserConfigJsonShadow(
        @SerialName("RESPONSE_CODE")
        val operationResultCode: Int? = null,
        @SerialName("RESPONSE_MESSAGE")
        val responseMessage: String? = null,
        @SerialName("PAYLOAD")
        val payload : UserConfigPayload? = null
)
