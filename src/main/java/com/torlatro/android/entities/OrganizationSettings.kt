/*
 * Groups the organization's per-feature settings into one interface, with every feature's settings
 * nullable. The companion object implements Function11, so OrganizationSettings(...) with eleven
 * arguments reads like a constructor call and returns an OrganizationSettingsImpl. Each argument
 * is handed through unchanged and in the same order, so passing null for a feature leaves that
 * property null. The smaller settings interfaces in this package use the same companion-as-factory
 * pattern.
 */
package com.torlatro.android.entities

import kotlin.jvm.functions.Function11

interface OrganizationSettings {
    /**
     * A null value here means no settings object was supplied for that feature when the instance
     * was built.
     */
    val customersSettings: CustomersSettings?
    val invoiceSettings: InvoiceSettings?
    val paymentLinkSettings: PaymentLinkSettings?
    val cashRegisterSettings: CashRegisterSettings?
    val cashRegisterTss: CashRegisterTss?
    val klarnaInStoreSettings: KlarnaInStoreSettings?
    val keyInSettings: KeyInSettings?
    val giftCardSettings: GiftCardSettings?
    val payPalQrcSettings: PayPalQrcSettings?
    val venmoQrcSettings: VenmoQrcSettings?
    val receiptSettings: ReceiptSettings?

    companion object : Function11<
        CustomersSettings?,
        InvoiceSettings?,
        PaymentLinkSettings?,
        CashRegisterSettings?,
        CashRegisterTss?,
        KlarnaInStoreSettings?,
        KeyInSettings?,
        GiftCardSettings?,
        PayPalQrcSettings?,
        VenmoQrcSettings?,
        ReceiptSettings?,
        OrganizationSettings,
        > {
        // Each parameter has a distinct type, so arguments passed out of order fail to compile,
        // unlike the Boolean-only factories.
        override fun invoke(
            customersSettings: CustomersSettings?,
            invoiceSettings: InvoiceSettings?,
            paymentLinkSettings: PaymentLinkSettings?,
            cashRegisterSettings: CashRegisterSettings?,
            cashRegisterTss: CashRegisterTss?,
            klarnaInStoreSettings: KlarnaInStoreSettings?,
            keyInSettings: KeyInSettings?,
            giftCardSettings: GiftCardSettings?,
            payPalQrcSettings: PayPalQrcSettings?,
            venmoQrcSettings: VenmoQrcSettings?,
            receiptSettings: ReceiptSettings?,
        ): OrganizationSettings = OrganizationSettingsImpl(
            customersSettings,
            invoiceSettings,
            paymentLinkSettings,
            cashRegisterSettings,
            cashRegisterTss,
            klarnaInStoreSettings,
            keyInSettings,
            giftCardSettings,
            payPalQrcSettings,
            venmoQrcSettings,
            receiptSettings,
        )
    }
}
