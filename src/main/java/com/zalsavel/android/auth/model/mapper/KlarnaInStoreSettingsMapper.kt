/*
 * Converts Klarna in-store settings between the transfer object and the entity, with each of the
 * three flags defaulting to false when absent.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.KlarnaInStoreSettingsDto
import com.torlatro.android.entities.KlarnaInStoreSettings

internal class KlarnaInStoreSettingsMapper : Mapper<KlarnaInStoreSettingsDto, KlarnaInStoreSettings> {

    override fun map(from: KlarnaInStoreSettingsDto): KlarnaInStoreSettings {
        // The defaults are independent, so a transfer object carrying only isEnabled = true maps
        // to enabled, checkout off and not activated; inverseMap copies all three back unchanged.
        return KlarnaInStoreSettings(
            isEnabled = from.isEnabled ?: false,
            isCheckoutEnabled = from.isCheckoutEnabled ?: false,
            isActivated = from.isActivated ?: false
        )
    }

    override fun inverseMap(from: KlarnaInStoreSettings): KlarnaInStoreSettingsDto {
        return KlarnaInStoreSettingsDto(
            isEnabled = from.isEnabled,
            isCheckoutEnabled = from.isCheckoutEnabled,
            isActivated = from.isActivated
        )
    }
}
