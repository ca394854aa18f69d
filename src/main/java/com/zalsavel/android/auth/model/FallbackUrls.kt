/*
 * Builds the built-in service URL tables, one for production hosts and one for test hosts, each
 * keyed by a plain service name string such as "CARD_PAYMENT". Both functions build a new map on
 * every call, and each entry comes from createUrlEntry, so each value is a new ServiceUrls object
 * made by ServiceUrls.create around exactly one URL. Keys that share an address, such as "API" and
 * "TRANSLATIONS", still get separate ServiceUrls objects. Because mapOf keeps only the last pair
 * for a repeated key, adding an entry under an existing name replaces the earlier one without any
 * error.
 */
package com.zalsavel.android.auth.model

import app.http.HttpUrl.Companion.toHttpUrl

/**
 * Returns url for production dependencies for all [Service]s.
 */
internal fun prodFallbackUrls(): Map<String, ServiceUrls> =
    mapOf(
        createUrlEntry("https://klarna.service.example", "KLARNA_SERVICE"),
        createUrlEntry("https://card-refund.service.example", "CARD_REFUND"),
        createUrlEntry("https://inventory.service.example", "INVENTORY_SERVICE"),
        createUrlEntry("https://reader-eu-west-1.payservice.example/mobile", "CARD_PAYMENT"),
        createUrlEntry("https://risk.service.example/kyc-gap-service", "KYC_GAP_SERVICE"),
        createUrlEntry("https://paybylink.service.example/", "PAYBYLINK_SERVICE"),
        createUrlEntry("https://login.service.example", "LOGIN_WEB"),
        createUrlEntry("https://business-details.service.example/", "REGISTRATION_WEB_V2"),
        createUrlEntry("https://oauth.service.example", "OAUTH2_SERVICE"),
        createUrlEntry("https://document-upload.service.example/", "DOCUMENT_UPLOAD_SERVICE"),
        createUrlEntry("https://checkout.service.example/", "CHECKOUT_SERVICE"),
        createUrlEntry("https://tracking.service.example", "TRACKING"),
        createUrlEntry("https://invoice.service.example/", "INVOICE_SERVICE"),
        createUrlEntry("https://image.service.example", "IMAGE_SERVICE"),
        createUrlEntry("https://giftcard.service.example/", "GIFTCARD_SERVICE"),
        createUrlEntry("https://cash-register.service.example", "CASH_REGISTER_SERVICE"),
        createUrlEntry("https://reports.service.example/", "MERCHANT_REPORTS"),
        createUrlEntry("https://layouts.service.example", "LAYOUT_SERVICE"),
        createUrlEntry("https://attestation.service.example/", "SAMSUNG_ATTESTATION"),
        createUrlEntry("https://registration.service.example/", "REGISTRATION_SERVICE"),
        createUrlEntry("https://my.service.example", "PORTAL"),
        createUrlEntry("https://subscription.service.example/", "SUBSCRIPTION_SERVICE"),
        createUrlEntry("https://secure.service.example/api", "TRANSLATIONS"),
        createUrlEntry("https://location.service.example", "LOCATION_SERVICE"),
        createUrlEntry("https://mobile.service.example/mobile/resources", "LOGGING_SERVICE"),
        createUrlEntry("https://oauth.service.example", "AUTHORIZATION_SERVICE"),
        createUrlEntry("https://products.service.example", "PRODUCT_LIBRARY_SERVICE"),
        createUrlEntry("https://shop.service.example/", "WEBSHOP_SERVICE"),
        createUrlEntry("https://product-search.service.example", "PRODUCT_SEARCH_SERVICE"),
        createUrlEntry("https://register.service.example/", "REGISTRATION_WEB"),
        createUrlEntry("https://secure.service.example/api", "API"),
        createUrlEntry("https://purchase.service.example/", "PURCHASE_SERVICE"),
        createUrlEntry("https://purchase-search.service.example/", "PURCHASE_SEARCH"),
        createUrlEntry("https://qrc.service.example", "QRC_SERVICE"),
        createUrlEntry("https://paypal-invoice.service.example", "PAYPAL_INVOICE_SERVICE"),
        createUrlEntry("https://paypal-contact.service.example", "PAYPAL_CONTACT_SERVICE")
    )

/**
 * Returns url for test dependencies for all [Service]s.
 */
internal fun testFallbackUrls(): Map<String, ServiceUrls> =
    mapOf(
        createUrlEntry("https://klarna.servicetest.example", "KLARNA_SERVICE"),
        createUrlEntry("https://card-refund.servicetest.example", "CARD_REFUND"),
        createUrlEntry("https://inventory.servicetest.example", "INVENTORY_SERVICE"),
        createUrlEntry("https://reader-eu-west-1.payservicetest.example/mobile", "CARD_PAYMENT"),
        createUrlEntry("https://risk.servicetest.example/kyc-gap-service", "KYC_GAP_SERVICE"),
        createUrlEntry("https://paybylink.servicetest.example/", "PAYBYLINK_SERVICE"),
        createUrlEntry("https://login.servicetest.example", "LOGIN_WEB"),
        createUrlEntry("https://business-details.servicetest.example/", "REGISTRATION_WEB_V2"),
        createUrlEntry("https://oauth.servicetest.example", "OAUTH2_SERVICE"),
        createUrlEntry("https://document-upload.servicetest.example/", "DOCUMENT_UPLOAD_SERVICE"),
        createUrlEntry("https://checkout.servicetest.example/", "CHECKOUT_SERVICE"),
        createUrlEntry("https://tracking.servicetest.example", "TRACKING"),
        createUrlEntry("https://invoice.servicetest.example/", "INVOICE_SERVICE"),
        createUrlEntry("https://image.servicetest.example", "IMAGE_SERVICE"),
        createUrlEntry("https://giftcard.servicetest.example/", "GIFTCARD_SERVICE"),
        createUrlEntry("https://cash-register.servicetest.example", "CASH_REGISTER_SERVICE"),
        createUrlEntry("https://reports.servicetest.example/", "MERCHANT_REPORTS"),
        createUrlEntry("https://layouts.servicetest.example", "LAYOUT_SERVICE"),
        createUrlEntry("https://attestation.servicetest.example/", "SAMSUNG_ATTESTATION"),
        createUrlEntry("https://registration.servicetest.example/", "REGISTRATION_SERVICE"),
        createUrlEntry("https://my.servicetest.example", "PORTAL"),
        createUrlEntry("https://subscription.servicetest.example/", "SUBSCRIPTION_SERVICE"),
        createUrlEntry("https://secure.servicetest.example/api", "TRANSLATIONS"),
        createUrlEntry("https://location.servicetest.example", "LOCATION_SERVICE"),
        createUrlEntry("https://mobile.servicetest.example/mobile/resources", "LOGGING_SERVICE"),
        createUrlEntry("https://oauth.servicetest.example", "AUTHORIZATION_SERVICE"),
        createUrlEntry("https://products.servicetest.example", "PRODUCT_LIBRARY_SERVICE"),
        createUrlEntry("https://shop.servicetest.example/", "WEBSHOP_SERVICE"),
        createUrlEntry("https://product-search.servicetest.example", "PRODUCT_SEARCH_SERVICE"),
        createUrlEntry("https://register.servicetest.example/", "REGISTRATION_WEB"),
        createUrlEntry("https://secure.servicetest.example/api", "API"),
        createUrlEntry("https://purchase.servicetest.example/", "PURCHASE_SERVICE"),
        createUrlEntry("https://purchase-search.altservicetest.example/", "PURCHASE_SEARCH"),
        createUrlEntry("https://qrc.servicetest.example", "QRC_SERVICE"),
        createUrlEntry("https://paypal-invoice.servicetest.example", "PAYPAL_INVOICE_SERVICE"),
        createUrlEntry("https://paypal-contact.servicetest.example", "PAYPAL_CONTACT_SERVICE")
    )

private fun createUrlEntry(url: String, name: String): Pair<String, ServiceUrls> =
    name to ServiceUrls.create(listOf(url.toHttpUrl()))
