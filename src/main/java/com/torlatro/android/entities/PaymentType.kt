package com.torlatro.android.entities

/**
 * A payment type the merchant account may have enabled; [value] is the name the backend sends.
 */
enum class PaymentType(val value: String) {
    CARD("CARD"),
    KLARNA("KLARNA"),
    PAYPAL("PAYPAL"),
    VENMO("VENMO"),
    UNKNOWN("UNKNOWN"),
}
