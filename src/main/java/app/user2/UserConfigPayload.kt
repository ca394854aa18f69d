package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The user config answer: the user info and the transaction config, each with the hash it was
 * sent with (name for the user info, key for the transaction config).
 */
@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.UserConfigPayload")
data class UserConfigPayload(
    @SerialName("USER_INFO") val userInfo: UserInfoShadow,
    @SerialName("USER_INFO_HASH") val name: String,
    @SerialName("TRANSACTION_CONFIG_HASH") val key: String,
    @SerialName("TRANSACTION_CONFIG") val transactionConfig: TransactionConfigShadow,
)
