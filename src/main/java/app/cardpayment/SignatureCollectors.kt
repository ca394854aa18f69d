/*
 * Supplies the signature-collector logger, created on first use, and the signature path for reader
 * models, which all four Mirivo models share.
 */
package app.cardpayment

import app.logging3.Logger
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

private val lazyLogger =
        lazy { Logger.Companion.getLogger("ReaderSignatureCollector") }

/**
 * Each access returns the same logger instance held by the lazy delegate.
 */
internal val Logger.Companion.ReaderSignatureCollector: Logger
    get() = lazyLogger.value

/**
 * Only Mirivo models have a signature path. Any other model throws AssertionError.
 */
internal fun ReaderModel.signatureUrl(): String =
    when (this) {
        ReaderModel.MirivoV1,
        ReaderModel.MirivoV2,
        ReaderModel.MirivoV3,
        ReaderModel.MirivoTouchV1 -> {
            "mirivo/signature"
        }
        else -> throw AssertionError("Not supported model $this")
    }
