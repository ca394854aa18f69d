/*
 * Carries the enabled and checkoutEnabled flags as nullable booleans under lower-camel-case keys,
 * with value equality over both flags and a matching hash.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.util.Objects

@Keep
class VenmoQrcSettingsDto(
    @field:JsonSerialize("enabled")
    @param:JsonDeserialize("enabled") val isEnabled: Boolean?,

    @field:JsonSerialize("checkoutEnabled")
    @param:JsonDeserialize("checkoutEnabled") val isCheckoutEnabled: Boolean?,
) {
    /**
     * Both flags must match under ==, so a null matches only null. Two objects with both flags
     * null are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other is VenmoQrcSettingsDto) {
            if (other.isEnabled == isEnabled && other.isCheckoutEnabled == isCheckoutEnabled) {
                return true;
            }
        }
        return false;
    }

    override fun hashCode(): Int {
        return Objects.hash(isEnabled, isCheckoutEnabled);
    }
}
