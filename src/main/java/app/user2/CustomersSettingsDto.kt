/*
 * Serializable customer settings payload whose single nullable flag reads the "enabled" key, null
 * when absent.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.CustomersSettingsDto")
data class CustomersSettingsDto constructor(
    @SerialName(value = "enabled")
    val isEnabled: Boolean? = null
)
