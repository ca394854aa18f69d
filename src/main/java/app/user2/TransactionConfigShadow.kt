package app.user2

import com.torlatro.android.entities.CurrencyId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The transaction limits by currency and payment type. Missing keys decode to null.
 */
@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.TransactionConfigShadow")
data class TransactionConfigShadow(
    @SerialName("ENTRIES") val entries: Map<CurrencyId, Map<String, TransactionConfigEntryShadow>>? = null,
    @SerialName("VALUE") val value: Long? = null,
    @SerialName("NAMES") val names: Set<String>? = null,
)
