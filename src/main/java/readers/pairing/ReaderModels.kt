package readers.pairing

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

/**
 * List of all supported by applications readers
 */
val supportedModels = arrayOf(ReaderModel.MirivoV3, ReaderModel.MirivoV2, ReaderModel.MirivoV1)
