package com.torlatro.sdk.feature.cardreader.payment

/**
 * The reader flow's name for the payment failure reason; the same type as [FailureReason].
 */
typealias FailureReason2 = FailureReason
