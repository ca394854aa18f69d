/*
 * Turns the invoice payload into the entity, reading each missing flag as false.
 */
package app.user2

import com.torlatro.android.entities.InvoiceSettings

class InvoiceSettingsMapper {
    fun toInvoiceSettings(from: InvoiceSettingsDto) = InvoiceSettings(
        isEnabled = from.isEnabled ?: false,
        isCheckoutEnabled = from.isCheckoutEnabled ?: false
    )
}
