package readers.pairing

import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

/**
 * The default flag manager: it puts no beta gate on the V3 reader, so every user may pair it and
 * the models offered are the supported ones as given.
 */
internal class DefaultReaderModelPicker : V3ReaderBetaFlagManager {
    override fun isV3Enabled(userConfig: UserConfig): Boolean = true

    override fun pickModels(userConfig: UserConfig, readerModels: List<ReaderModel>): List<ReaderModel> =
        readerModels.filter { it != ReaderModel.MirivoV3 || isV3Enabled(userConfig) }
}
