/*
 * Converts the customers setting between the transfer object and the entity, treating an absent
 * flag as off.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.CustomersSettingsDto
import com.torlatro.android.entities.CustomersSettings

internal class CustomerSettingsMapper : Mapper<CustomersSettingsDto, CustomersSettings> {

    override fun map(from: CustomersSettingsDto): CustomersSettings {
        // A null isEnabled becomes false, so customers stay disabled unless the transfer object
        // explicitly sets true.
        return CustomersSettings(
            isEnabled = from.isEnabled ?: false

        )
    }

    override fun inverseMap(from: CustomersSettings): CustomersSettingsDto {
        return CustomersSettingsDto(
            isEnabled = from.isEnabled
        )
    }
}
