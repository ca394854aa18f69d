/*
 * Picks which configuration commands a card reader may accept. The factory builds the allowed set
 * from the reader's model and software version, then wraps it in AllowedCommandsFilter, which
 * backs accepts.
 */
package app.cardreader.configuration

import cardreader.CardReaderInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel.MirivoTouchV1
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel.MirivoV1
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel.MirivoV2
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel.MirivoV3

interface PayloadFilter {
    fun accepts(payload: ReaderConfiguration): Boolean

    companion object FilterFactory {
        fun create(readerInfo: CardReaderInfo): PayloadFilter {
            // The when has no else branch, so it compiles only while these four models cover every
            // ReaderModel; a new model needs its own branch here.
            val allowedCommands = when (readerInfo.model) {
                MirivoV1, MirivoV2, MirivoV3, MirivoTouchV1 -> {
                    // A mutable set lets apply append CAPTURE_GRATUITY below; readers under that
                    // version code get only these five commands.
                    mutableSetOf(
                        "CONFIGURATION",
                        "SOFTWARE_UPDATE",
                        "RESET_DEVICE",
                        "DESCRIPTORS_RESPONSE",
                        "INIT_TRANSACTION",
                    ).apply {
                        // Gratuity capture is only allowed from this reader software version on
                        if (readerInfo.software.softwareVersionCode >= 16779265L) {
                            add("CAPTURE_GRATUITY")
                        }
                    }
                }
            }
            return AllowedCommandsFilter(allowedCommands)
        }
    }
}
