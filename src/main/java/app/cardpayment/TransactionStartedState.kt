/*
 * Signed payment step; ReaderRegistry2 answers it with a chip request or a decline.
 */
package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface TransactionStartedState: PaymentStep.PaymentConfigSigned
