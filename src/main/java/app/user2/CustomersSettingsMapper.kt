/*
 * Builds CustomersSettings from its DTO.
 */
package app.user2

import com.torlatro.android.entities.CustomersSettings

class CustomersSettingsMapper {

    fun toCustomersSettings(from: CustomersSettingsDto): CustomersSettings {
        // A null isEnabled is treated as disabled.
        return CustomersSettings(from.isEnabled ?: false)
    }
}
