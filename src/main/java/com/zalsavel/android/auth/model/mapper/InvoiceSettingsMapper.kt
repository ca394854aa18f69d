/*
 * Converts invoice settings between the transfer object and the entity, where any absent flag
 * reads as false.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.InvoiceSettingsDto
import com.torlatro.android.entities.InvoiceSettings

internal class InvoiceSettingsMapper : Mapper<InvoiceSettingsDto, InvoiceSettings> {

    override fun map(from: InvoiceSettingsDto): InvoiceSettings {
        // The flags default separately, so null isEnabled with isCheckoutEnabled = true gives
        // checkout on while invoices read as disabled.
        return InvoiceSettings(
            isEnabled = from.isEnabled ?: false,
            isCheckoutEnabled = from.isCheckoutEnabled ?: false
        )
    }

    override fun inverseMap(from: InvoiceSettings): InvoiceSettingsDto {
        return InvoiceSettingsDto(
            isEnabled = from.isEnabled,
            isCheckoutEnabled = from.isCheckoutEnabled
        )
    }
}
