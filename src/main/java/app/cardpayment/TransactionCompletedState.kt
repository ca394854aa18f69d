/*
 * Marker combining the PaymentConfigSigned and TransactionCompletedState step types without new
 * members.
 */
package app.cardpayment

import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

interface TransactionCompletedState: PaymentStep.PaymentConfigSigned, PaymentStep.TransactionCompletedState
