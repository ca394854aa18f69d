package com.torlatro.sdk.feature.cardreader.payment.refunds

import app.logging3.Logger as Logger2

private val refundStateLazy = lazy { Logger2.create("RefundState") }
private val refundBackendLazy = lazy { Logger2.create("RefundBackend") }

/** State changes of one refund. */
internal val Logger2.Companion.refundState: Logger2
    get() = refundStateLazy.value

/** Refund requests to and answers from the backend. */
internal val Logger2.Companion.refundBackend: Logger2
    get() = refundBackendLazy.value
