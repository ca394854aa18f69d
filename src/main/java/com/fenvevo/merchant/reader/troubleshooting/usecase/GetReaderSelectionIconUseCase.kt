/*
 * Maps each reader type to its icon for the reader-selection list. PIN_PLUS, PIN_PLUS_LITE and
 * PIN_PLUS_CLESS share one drawable. The `when` has no else, so adding a Reader.Type fails to
 * compile until it gets an icon here.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import javax.inject.Inject

class GetReaderSelectionIconUseCase @Inject constructor() {

    operator fun invoke(reader: Reader.Type): Int = when (reader) {
        Reader.Type.SOLO -> R.drawable.reader_selection_solo
        Reader.Type.THREE_G -> R.drawable.reader_selection_three_g
        Reader.Type.PIN_PLUS -> R.drawable.reader_selection_pin_plus
        Reader.Type.PIN_PLUS_LITE -> R.drawable.reader_selection_pin_plus
        Reader.Type.PIN_PLUS_CLESS -> R.drawable.reader_selection_pin_plus
        Reader.Type.AIR -> R.drawable.reader_selection_air
        Reader.Type.AIR_LITE -> R.drawable.reader_selection_air_lite
        Reader.Type.SOLO_UL -> R.drawable.reader_selection_solo_lite
    }
}
