package ui.reader.style

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

object ReaderStyleMapper {
    /**
     * Only MirivoV2 and MirivoV3 vary by color. Any other color falls back to that model's default
     * style.
     */
    fun styleFor(model: ReaderModel, color: ReaderColor): ReaderStyle = when (model) {
        ReaderModel.MirivoV1 -> MirivoV1Style
        ReaderModel.MirivoV2 -> when (color) {
            ReaderColor.Black -> MirivoV2BlackStyle
            ReaderColor.Ocean -> MirivoV2OceanStyle
            else                   -> MirivoV2DefaultStyle
        }

        ReaderModel.MirivoTouchV1 -> MirivoTouchV1Style
        ReaderModel.MirivoV3 -> when (color) {
            ReaderColor.Black -> MirivoV3BlackStyle
            else                   -> MirivoV3DefaultStyle
        }
    }
}
