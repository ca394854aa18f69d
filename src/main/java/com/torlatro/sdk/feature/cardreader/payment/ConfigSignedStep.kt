/*
 * Marker interface adding nothing to PaymentStep.PaymentConfigSigned; a separate type.
 */
package com.torlatro.sdk.feature.cardreader.payment

interface ConfigSignedStep : PaymentStep.PaymentConfigSigned
