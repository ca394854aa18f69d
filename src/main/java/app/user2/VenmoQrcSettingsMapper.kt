/*
 * Turns the Venmo payload into the entity, reading each missing flag as false.
 */
package app.user2

import com.torlatro.android.entities.VenmoQrcSettings

class VenmoQrcSettingsMapper {
    fun toVenmoQrcSettings(from: VenmoQrcSettingsDto) = VenmoQrcSettings(
        isEnabled = from.isEnabled ?: false,
        isCheckoutEnabled = from.isCheckoutEnabled ?: false
    )
}
