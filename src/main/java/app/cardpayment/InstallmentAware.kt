package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface InstallmentAware : PaymentStep {

    val option: InstallmentOption
}
