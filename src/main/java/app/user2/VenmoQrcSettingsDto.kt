/*
 * Serializable payload with two nullable flags from the "enabled" and "checkoutEnabled" keys; a
 * missing key leaves its flag null.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.VenmoQrcSettingsDto")
data class VenmoQrcSettingsDto constructor(
    @SerialName(value = "enabled")
    val isEnabled: Boolean? = null,
    @SerialName(value = "checkoutEnabled")
    val isCheckoutEnabled: Boolean? = null
)
