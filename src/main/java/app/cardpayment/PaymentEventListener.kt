package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface PaymentEventListener : PaymentStep {
    val options: List<InstallmentOption>
}
