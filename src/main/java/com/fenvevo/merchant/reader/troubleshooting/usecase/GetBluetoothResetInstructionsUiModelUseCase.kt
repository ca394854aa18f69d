/*
 * Builds the screen model that walks a merchant through resetting Bluetooth on a card reader,
 * keyed entirely on the reader's type. invoke first checks the type with canBluetoothBeReset, then
 * picks an image, a title, a software-update flag and an ordered step list from three private
 * lookups. It returns null when the check fails or when the type has no image. The class holds no
 * state, so one injected instance can serve any number of calls.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import androidx.annotation.DrawableRes
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.extensions.canBluetoothBeReset
import com.fenvevo.merchant.reader.troubleshooting.model.Instruction
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsUiModel
import javax.inject.Inject

class GetBluetoothResetInstructionsUiModelUseCase @Inject constructor() {

    /**
     * Returns null in two cases: canBluetoothBeReset rejects the type, or getReaderImage has no
     * image for it. Only SOLO, THREE_G and AIR have images, so any other type yields null even if
     * it passes the reset check.
     */
    operator fun invoke(reader: TroubleshootedReader): BluetoothResetInstructionsUiModel? {
        if (!reader.readerType.canBluetoothBeReset()) {
            return null
        }

        val title = getTitle(reader)
        // The title is resolved before the image check but is only used when an image exists.
        // couldRequireSoftwareUpdate is true for SOLO alone.
        return getReaderImage(reader)?.let { image ->
            BluetoothResetInstructionsUiModel(
                readerImg = image,
                title = title,
                couldRequireSoftwareUpdate = reader.readerType == Reader.Type.SOLO,
                instructions = getReaderBluetoothResetInstructions(reader),
            )
        }
    }

    /**
     * The image is the gate for the whole model. A null here makes invoke return null, so a new
     * type needs an image to get any instructions.
     */
    @DrawableRes
    private fun getReaderImage(reader: TroubleshootedReader) = when (reader.readerType) {
        Reader.Type.SOLO -> R.drawable.sumup_troubleshooting_bt_help_solo
        Reader.Type.THREE_G -> R.drawable.sumup_troubleshooting_bt_setup_three_g
        Reader.Type.AIR -> R.drawable.sumup_troubleshooting_bt_help_air

        Reader.Type.PIN_PLUS,
        Reader.Type.PIN_PLUS_LITE,
        Reader.Type.AIR_LITE,
        Reader.Type.PIN_PLUS_CLESS,
        Reader.Type.SOLO_UL,
        -> null
    }

    /**
     * AIR gets the "reset Bluetooth" wording. Every other type, including ones that never reach
     * the model, gets the "turn Bluetooth off and on" wording.
     */
    private fun getTitle(reader: TroubleshootedReader) = when (reader.readerType) {
        Reader.Type.AIR -> R.string.sumup_reset_bluetooth_on_reader
        else -> R.string.sumup_turn_bluetooth_off_on_on_reader
    }

    /**
     * Returns steps in display order, each a header with an optional subheader. SOLO has two
     * steps, THREE_G four and AIR three. The `when` has no else, so adding a Reader.Type fails to
     * compile until it is handled here.
     */
    private fun getReaderBluetoothResetInstructions(reader: TroubleshootedReader) = when (reader.readerType) {
        Reader.Type.SOLO -> listOf(
            Instruction(
                header = R.string.sumup_bt_reset_instruction_solo_1_title,
                subHeader = R.string.sumup_bt_reset_instruction_solo_1_description,
            ),
            Instruction(
                header = R.string.sumup_bt_reset_instruction_solo_2_title,
                subHeader = R.string.sumup_bt_reset_instruction_solo_2_description,
            ),
        )

        // The second THREE_G step sets only a header, so its subHeader keeps Instruction's
        // default.
        Reader.Type.THREE_G -> listOf(
            Instruction(
                header = R.string.sumup_bt_reset_instruction_three_g_1_title,
                subHeader = R.string.sumup_bt_reset_instruction_three_g_1_description,
            ),
            Instruction(
                header = R.string.sumup_bt_reset_instruction_three_g_2_title,
            ),
            Instruction(
                header = R.string.sumup_bt_reset_instruction_three_g_3_title,
                subHeader = R.string.sumup_bt_reset_instruction_three_g_3_description,
            ),
            Instruction(
                header = R.string.sumup_bt_reset_instruction_three_g_4_title,
                subHeader = R.string.sumup_bt_reset_instruction_three_g_4_description,
            ),
        )

        Reader.Type.AIR -> listOf(
            Instruction(
                header = R.string.sumup_bt_reset_instruction_air_1_title,
                subHeader = R.string.sumup_bt_reset_instruction_air_1_description,
            ),
            Instruction(
                header = R.string.sumup_bt_reset_instruction_air_2_title,
                subHeader = R.string.sumup_bt_reset_instruction_air_2_description,
            ),
            Instruction(
                header = R.string.sumup_bt_reset_instruction_air_3_title,
                subHeader = R.string.sumup_bt_reset_instruction_air_3_description,
            ),
        )

        // These types produce no image, so invoke returns null before this empty list could be
        // shown.
        Reader.Type.PIN_PLUS,
        Reader.Type.PIN_PLUS_LITE,
        Reader.Type.AIR_LITE,
        Reader.Type.PIN_PLUS_CLESS,
        Reader.Type.SOLO_UL,
        -> emptyList()
    }
}
