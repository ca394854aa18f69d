/*
 * Decides whether V3 readers are enabled for a user configuration and which reader models are
 * offered for pairing. create returns a DefaultReaderModelPicker.
 */
package readers.pairing

import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

interface V3ReaderBetaFlagManager {

    fun isV3Enabled(userConfig: UserConfig): Boolean

    /**return list of readers avaliable for pairing*/
    fun pickModels(userConfig: UserConfig, readerModels: List<ReaderModel>): List<ReaderModel>

    companion object {
        fun create(): V3ReaderBetaFlagManager = DefaultReaderModelPicker()
    }
}
