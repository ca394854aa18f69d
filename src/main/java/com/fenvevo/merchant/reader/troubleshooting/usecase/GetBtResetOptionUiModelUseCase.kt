/*
 * Builds the model for the step where the merchant chooses what to reset: Bluetooth on their own
 * device, on the reader, or both. The title depends on the reader type. The option list always
 * starts with a phone or tablet entry and adds a reader entry only for types that have one.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionUiModel
import javax.inject.Inject

class GetBtResetOptionUiModelUseCase @Inject constructor() {

    /**
     * This invoke has no operator modifier, so callers must write .invoke(...) rather than calling
     * the instance directly. hasBluetoothOnDeviceBeenReset is passed through to the model and also
     * marks the device option as done.
     */
    fun invoke(
        readerType: Reader.Type,
        isTablet: Boolean,
        hasBluetoothOnDeviceBeenReset: Boolean,
    ): BtResetOptionUiModel {
        val btResetOptions = getBtResetOptions(
            readerType = readerType,
            isTablet = isTablet,
            hasBluetoothOnDeviceBeenReset = hasBluetoothOnDeviceBeenReset,
        )

        return BtResetOptionUiModel(
            title = getTitle(readerType = readerType),
            description = R.string.sumup_could_not_find_your_reader,
            hasBluetoothOnDeviceBeenReset = hasBluetoothOnDeviceBeenReset,
            resetOptions = btResetOptions,
        )
    }

    private fun getTitle(readerType: Reader.Type) = when (readerType) {
        Reader.Type.SOLO,
        Reader.Type.THREE_G,
        -> R.string.sumup_turn_bluetooth_off_on
        Reader.Type.AIR,
        Reader.Type.PIN_PLUS,
        Reader.Type.PIN_PLUS_LITE,
        Reader.Type.AIR_LITE,
        Reader.Type.PIN_PLUS_CLESS,
        Reader.Type.SOLO_UL,
        -> R.string.sumup_reset_bluetooth
    }

    /**
     * For example, isTablet = true, a flag of false and AIR give [Tablet(hasDone = false), Air].
     * PIN_PLUS gives just [Tablet(hasDone = false)].
     */
    private fun getBtResetOptions(
        readerType: Reader.Type,
        isTablet: Boolean,
        hasBluetoothOnDeviceBeenReset: Boolean,
    ): List<BtResetOption> {
        // The done flag applies only to the device entry. The reader entries (ThreeG, Solo, Air)
        // carry no state.
        val deviceOptionType = if (isTablet) {
            BtResetOption.Tablet(hasDone = hasBluetoothOnDeviceBeenReset)
        } else {
            BtResetOption.Phone(hasDone = hasBluetoothOnDeviceBeenReset)
        }
        return when (readerType) {
            Reader.Type.THREE_G -> listOf(deviceOptionType, BtResetOption.ThreeG)
            Reader.Type.SOLO -> listOf(deviceOptionType, BtResetOption.Solo)
            Reader.Type.AIR -> listOf(deviceOptionType, BtResetOption.Air)
            Reader.Type.PIN_PLUS,
            Reader.Type.PIN_PLUS_LITE,
            Reader.Type.AIR_LITE,
            Reader.Type.PIN_PLUS_CLESS,
            Reader.Type.SOLO_UL,
            -> listOf(deviceOptionType)
        }
    }
}
