/*
 * Builds the model for the screen shown when a Bluetooth connection to the reader fails. It never
 * returns null: title and description are fixed, and only the image depends on the reader type.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import androidx.annotation.DrawableRes
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureUiModel
import javax.inject.Inject

class GetBtConnectionFailureUiModelUseCase @Inject constructor() {

    operator fun invoke(reader: TroubleshootedReader): BtConnectionFailureUiModel {
        return BtConnectionFailureUiModel(
            title = R.string.sumup_bt_connection_failure_title,
            description = R.string.sumup_bt_connection_failure_description,
            readerImg = getReaderImage(reader = reader),
        )
    }

    /**
     * SOLO, THREE_G and AIR each have their own image. The five remaining types share the
     * solo_lite image, so every type gets one.
     */
    @DrawableRes
    private fun getReaderImage(reader: TroubleshootedReader) = when (reader.readerType) {
        Reader.Type.SOLO -> R.drawable.sumup_troubleshooting_not_found_solo
        Reader.Type.THREE_G -> R.drawable.sumup_troubleshooting_not_found_three_g
        Reader.Type.AIR -> R.drawable.sumup_troubleshooting_not_found_air
        Reader.Type.PIN_PLUS,
        Reader.Type.PIN_PLUS_LITE,
        Reader.Type.AIR_LITE,
        Reader.Type.PIN_PLUS_CLESS,
        Reader.Type.SOLO_UL,
        -> R.drawable.sumup_troubleshooting_not_found_solo_lite
    }
}
