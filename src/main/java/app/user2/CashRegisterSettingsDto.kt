/*
 * Serializable holder for an optional TSS opt-in/out value, where tss is null if the input omits
 * it.
 */
package app.user2

import com.torlatro.android.entities.TssOptInOut

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.CashRegisterSettingsDto")
data class CashRegisterSettingsDto(
    val tss: TssOptInOut? = null,
)
