/*
 * Serializable invoice payload with nullable "enabled" and "checkoutEnabled" flags; either key may
 * be missing, which leaves it null.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.InvoiceSettingsDto")
data class InvoiceSettingsDto constructor(
    @SerialName(value = "enabled")
    val isEnabled: Boolean? = null,
    @SerialName(value = "checkoutEnabled")
    val isCheckoutEnabled: Boolean? = null
)
