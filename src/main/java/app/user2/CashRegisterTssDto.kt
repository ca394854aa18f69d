/*
 * Serializable holder for a TSS version, which has no default and so must appear in the input.
 */
package app.user2

import com.torlatro.android.entities.TssVersion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torlatro.sdk.core.user.shadow.CashRegisterTssDto")
data class CashRegisterTssDto(
        val version: TssVersion,
)
