/*
 * Builds the screen model that shows how to turn Bluetooth on for a card reader, following the
 * same pattern as the reset use case with a different gate and data. invoke checks the type with
 * canBluetoothBeTurnedOff, then uses the reader image as a second gate. It fills the model with a
 * fixed title, a SOLO-only software-update flag and a per-type ordered step list. The class is
 * stateless.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import androidx.annotation.DrawableRes
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.extensions.canBluetoothBeTurnedOff
import com.fenvevo.merchant.reader.troubleshooting.model.Instruction
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsUiModel
import javax.inject.Inject

class GetBluetoothSetupInstructionsUiModelUseCase @Inject constructor() {

    /**
     * Returns null if the type fails canBluetoothBeTurnedOff or has no setup image. Only SOLO and
     * THREE_G have one, so those are the only types that can produce a model.
     */
    operator fun invoke(reader: TroubleshootedReader): BluetoothSetupInstructionsUiModel? {
        if (!reader.readerType.canBluetoothBeTurnedOff()) {
            return null
        }
        return getReaderImage(reader)?.let { image ->
            BluetoothSetupInstructionsUiModel(
                readerImg = image,
                title = R.string.sumup_troubleshooting_how_to_turn_on_bluetooth,
                couldRequireSoftwareUpdate = reader.readerType == Reader.Type.SOLO,
                instructions = getReaderBluetoothSetupInstructions(reader = reader),
            )
        }
    }

    /**
     * AIR maps to null here even though it has a reset image in the reset use case, so AIR never
     * gets setup instructions.
     */
    @DrawableRes
    private fun getReaderImage(reader: TroubleshootedReader) = when (reader.readerType) {
        Reader.Type.SOLO -> R.drawable.sumup_troubleshooting_bt_help_solo
        Reader.Type.THREE_G -> R.drawable.sumup_troubleshooting_bt_setup_three_g
        Reader.Type.PIN_PLUS,
        Reader.Type.PIN_PLUS_LITE,
        Reader.Type.AIR,
        Reader.Type.AIR_LITE,
        Reader.Type.PIN_PLUS_CLESS,
        Reader.Type.SOLO_UL,
        -> null
    }

    /**
     * SOLO yields three steps and THREE_G four. The `when` lists every type with no else, so a new
     * enum value must be added here.
     */
    private fun getReaderBluetoothSetupInstructions(reader: TroubleshootedReader) =
        when (reader.readerType) {
            Reader.Type.SOLO -> listOf(
                Instruction(
                    header = R.string.sumup_bt_setup_instruction_solo_1_title,
                    subHeader = R.string.sumup_bt_setup_instruction_solo_1_description,
                ),
                Instruction(
                    header = R.string.sumup_bt_setup_instruction_solo_2_title,
                    subHeader = R.string.sumup_bt_setup_instruction_solo_2_description,
                ),
                Instruction(
                    header = R.string.sumup_bt_setup_instruction_solo_3_title,
                    subHeader = R.string.sumup_bt_setup_instruction_solo_3_description,
                ),
            )

            // The second and fourth THREE_G steps carry only a header, with no subheader.
            Reader.Type.THREE_G -> listOf(
                Instruction(
                    header = R.string.sumup_bt_setup_instruction_three_g_1_title,
                    subHeader = R.string.sumup_bt_setup_instruction_three_g_1_description,
                ),
                Instruction(
                    header = R.string.sumup_bt_setup_instruction_three_g_2_title,
                ),
                Instruction(
                    header = R.string.sumup_bt_setup_instruction_three_g_3_title,
                    subHeader = R.string.sumup_bt_setup_instruction_three_g_3_description,
                ),
                Instruction(
                    header = R.string.sumup_bt_setup_instruction_three_g_4_title,
                ),
            )

            // This list is never displayed, because these types are already turned away by the
            // null image.
            Reader.Type.PIN_PLUS,
            Reader.Type.PIN_PLUS_LITE,
            Reader.Type.AIR,
            Reader.Type.AIR_LITE,
            Reader.Type.PIN_PLUS_CLESS,
            Reader.Type.SOLO_UL,
            -> emptyList()
        }
}
