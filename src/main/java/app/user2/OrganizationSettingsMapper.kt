/*
 * Converts an OrganizationSettingsDto into the OrganizationSettings entity, using one per-section
 * mapper for each of the six sections the DTO carries. Each mapper defaults to a new instance, so
 * a caller passes one only to replace it.
 */
package app.user2

import com.torlatro.android.entities.OrganizationSettings

/**
 * Sections the backend leaves out, and those this shadow does not carry (payment links, Klarna,
 * key-in, PayPal QRC, receipts), are null.
 */
class OrganizationSettingsMapper(
    private val customersSettingsMapper: CustomersSettingsMapper = CustomersSettingsMapper(),
    private val invoiceSettingsMapper: InvoiceSettingsMapper = InvoiceSettingsMapper(),
    private val cashRegisterSettingsMapper: CashRegisterSettingsMapper = CashRegisterSettingsMapper(),
    private val cashRegisterTssMapper: CashRegisterTssMapper = CashRegisterTssMapper(),
    private val giftCardSettingsMapper: GiftCardSettingsMapper = GiftCardSettingsMapper(),
    private val venmoQrcSettingsMapper: VenmoQrcSettingsMapper = VenmoQrcSettingsMapper(),
) {
    /**
     * Arguments are positional. Each present section goes through its mapper via let, an absent
     * one stays null, and the null literals fill the slots of sections the DTO has no field for.
     * Any change to the parameters of OrganizationSettings.invoke has to keep this order in step.
     */
    fun toOrganizationSettings(from: OrganizationSettingsDto): OrganizationSettings =
        OrganizationSettings.invoke(
            from.customersSettings?.let(customersSettingsMapper::toCustomersSettings),
            from.invoiceSettings?.let(invoiceSettingsMapper::toInvoiceSettings),
            null,
            from.cashRegisterSettings?.let(cashRegisterSettingsMapper::toCashRegisterSettings),
            from.cashRegisterTss?.let(cashRegisterTssMapper::toCashRegisterTss),
            null,
            null,
            from.giftCardSettings?.let(giftCardSettingsMapper::toGiftCardSettings),
            null,
            from.venmoQrcSettings?.let(venmoQrcSettingsMapper::toVenmoQrcSettings),
            null,
        )
}
