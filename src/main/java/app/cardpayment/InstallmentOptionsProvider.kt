package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface InstallmentOptionsProvider : PaymentStep.PaymentDeclined {

    val apps: List<NamedItem>
}
