/*
 * Converts gift card settings between the transfer object and the entity, defaulting each absent
 * flag to false.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.GiftCardSettingsDto
import com.torlatro.android.entities.GiftCardSettings

internal class GiftCardSettingsMapper : Mapper<GiftCardSettingsDto, GiftCardSettings> {

    override fun map(from: GiftCardSettingsDto): GiftCardSettings {
        // Each flag defaults on its own: isEnabled = true with isCheckoutEnabled = null gives
        // enabled but checkout off.
        return GiftCardSettings(
            isEnabled = from.isEnabled ?: false,
            isCheckoutEnabled = from.isCheckoutEnabled ?: false
        )
    }

    override fun inverseMap(from: GiftCardSettings): GiftCardSettingsDto {
        return GiftCardSettingsDto(
            isEnabled = from.isEnabled,
            isCheckoutEnabled = from.isCheckoutEnabled
        )
    }
}
