/*
 * Serializable holder for one transaction config entry. Its three optional fields use upper-case
 * serial names and default to null, so keys missing from the input still decode.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.TransactionConfigEntryShadow")
data class TransactionConfigEntryShadow(
    @SerialName("MIN_TRANSACTION_AMOUNT") val minTransactionAmount: kotlin.Long? = null,
    @SerialName("MAX_TRANSACTION_AMOUNT") val maxTransactionAmount: kotlin.Long? = null,
    @SerialName("CARD_HOLDER_ENTRY_PAN_REGEX") val cardHolderEntryPanRegex: String? = null
)
