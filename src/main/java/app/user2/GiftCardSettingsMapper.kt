/*
 * Turns the gift card payload into the entity, reading each missing flag as false.
 */
package app.user2

import com.torlatro.android.entities.GiftCardSettings

class GiftCardSettingsMapper {
    fun toGiftCardSettings(from: GiftCardSettingsDto) = GiftCardSettings(
        isEnabled = from.isEnabled ?: false,
        isCheckoutEnabled = from.isCheckoutEnabled ?: false
    )
}
