/*
 * Marker interface adding nothing to PaymentStep.PaymentConfigAccepted; a separate type.
 */
package com.torlatro.sdk.feature.cardreader.payment

interface ConfigAcceptedStep : PaymentStep.PaymentConfigAccepted
