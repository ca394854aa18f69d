/*
 * Converts key-in settings between the transfer object and the entity, turning any of the three
 * absent flags into false.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.KeyInSettingsDto
import com.torlatro.android.entities.KeyInSettings

internal class KeyInSettingsMapper : Mapper<KeyInSettingsDto, KeyInSettings> {

    override fun map(from: KeyInSettingsDto): KeyInSettings {
        // Each flag falls back to false on its own: isActivated = null with both others true still
        // yields an entity that is not activated.
        return KeyInSettings(
            isEnabled = from.isEnabled ?: false,
            isCheckoutEnabled = from.isCheckoutEnabled ?: false,
            isActivated = from.isActivated ?: false
        )
    }

    override fun inverseMap(from: KeyInSettings): KeyInSettingsDto {
        return KeyInSettingsDto(
            isEnabled = from.isEnabled,
            isCheckoutEnabled = from.isCheckoutEnabled,
            isActivated = from.isActivated
        )
    }
}
