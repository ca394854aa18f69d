package app.cardpayment

/** The payment's configuration under the name the payment states use: the same type as PaymentConfig. */
typealias PaymentInfo = PaymentConfig

/** The same type under the name the payment screens use. */
typealias TransactionInfo = PaymentConfig

/** The tipping style for this SDK's own readers: the same type as SdkTippingMode. */
typealias TorlatroReaderTippingStyle = SdkTippingMode
