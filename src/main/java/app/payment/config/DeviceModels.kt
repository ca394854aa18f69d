package app.payment.config

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

/**
 * Exact key match only; any other key, including other Mirivo variants, yields null.
 */
public fun readerModelOf(value: String): ReaderModel? {
    return parseReaderModel(value)
}

private fun parseReaderModel(value: String): ReaderModel? = when (value) {
    "MIRIVO_DEVICE_1" -> ReaderModel.MirivoV1
    "MIRIVO_DEVICE_2" -> ReaderModel.MirivoV2
    "MIRIVO_DEVICE_3" -> ReaderModel.MirivoV3
    "MIRIVO_DEVICE_TOUCH_1" -> ReaderModel.MirivoTouchV1
    else -> null
}
