/*
 * Internal data class behind OrganizationSettings with one nullable settings object per feature,
 * null where that feature has none. Equality, hashCode and copy come from the data class, so each
 * nested object is compared with its own equals.
 */
package com.torlatro.android.entities

internal data class OrganizationSettingsImpl(
    override val customersSettings: CustomersSettings?,
    override val invoiceSettings: InvoiceSettings?,
    override val paymentLinkSettings: PaymentLinkSettings?,
    override val cashRegisterSettings: CashRegisterSettings?,
    override val cashRegisterTss: CashRegisterTss?,
    override val klarnaInStoreSettings: KlarnaInStoreSettings?,
    override val keyInSettings: KeyInSettings?,
    override val giftCardSettings: GiftCardSettings?,
    override val payPalQrcSettings: PayPalQrcSettings?,
    override val venmoQrcSettings: VenmoQrcSettings?,
    override val receiptSettings: ReceiptSettings?,
) : OrganizationSettings
