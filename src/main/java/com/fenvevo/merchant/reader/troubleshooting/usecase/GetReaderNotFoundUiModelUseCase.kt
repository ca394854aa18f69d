/*
 * Builds the "reader not found" screen model, choosing between two model shapes by whether the
 * reader has a serial number. invoke computes the image, title and description first, from private
 * helpers that each branch on serial number, reader type and dedicated troubleshooting. It then
 * puts them into either the known-serial or unknown-serial variant. The calling flow controls the
 * checkout button, and canBluetoothBeTurnedOff controls the scan options. The class is stateless.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.extensions.canBluetoothBeTurnedOff
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundUiModel
import javax.inject.Inject

class GetReaderNotFoundUiModelUseCase @Inject constructor() {

    /**
     * A known serial gives ReaderWithKnownSerialNumber, with Skip always hidden and Checkout shown
     * only for the CHECKOUT caller. Otherwise the result is ReaderWithUnknownSerialNumber, with
     * scan options.
     */
    operator fun invoke(
        reader: TroubleshootedReader,
        troubleshootingCaller: TroubleshootingCaller,
    ): ReaderNotFoundUiModel {
        val image = getReaderImage(reader)
        val title = getReaderTitle(reader)
        val description = getReaderDescription(reader)
        val canAutomaticallyScan = reader.readerType.canBluetoothBeTurnedOff()

        return if (reader.hasSerialNumber()) {
            ReaderNotFoundUiModel.ReaderWithKnownSerialNumber(
                headerTitleRes = title,
                descriptionRes = description,
                isSkipVisible = false,
                isCheckoutBtnVisible = isCheckoutBtnVisible(troubleshootingCaller),
                imageRes = image,
            )
        } else {
            // canAutomaticallyScan and the button label come from the same check. A type whose
            // Bluetooth can be turned off gets automatic scanning and the "yes, scan" label;
            // otherwise it gets the plain "scan" label.
            ReaderNotFoundUiModel.ReaderWithUnknownSerialNumber(
                headerTitleRes = title,
                bodyRes = description,
                canAutomaticallyScan = canAutomaticallyScan,
                imageRes = image,
                cancelBtnRes = if (reader.readerType.canBluetoothBeTurnedOff()) {
                    R.string.sumup_btn_yes_scan
                } else {
                    R.string.sumup_btn_scan
                },
            )
        }
    }

    /**
     * A known serial selects the connection-failed images and an unknown one the help images. In
     * both branches SOLO_UL's explicit arm gives the same solo_lite image as else.
     */
    @DrawableRes
    private fun getReaderImage(reader: TroubleshootedReader) =
        if (reader.hasSerialNumber()) {
            when (reader.readerType) {
                Reader.Type.SOLO -> R.drawable.sumup_troubleshooting_bt_connection_failed_solo
                Reader.Type.THREE_G -> R.drawable.sumup_troubleshooting_bt_connection_failed_three_g
                Reader.Type.AIR -> R.drawable.sumup_troubleshooting_bt_connection_failed_air
                Reader.Type.SOLO_UL -> R.drawable.sumup_troubleshooting_bt_connection_failed_solo_lite
                else -> R.drawable.sumup_troubleshooting_bt_connection_failed_solo_lite
            }
        } else {
            when (reader.readerType) {
                Reader.Type.SOLO -> R.drawable.sumup_troubleshooting_bt_help_solo
                Reader.Type.THREE_G -> R.drawable.sumup_troubleshooting_bt_help_three_g
                Reader.Type.AIR -> R.drawable.sumup_troubleshooting_bt_help_air
                Reader.Type.SOLO_UL -> R.drawable.sumup_troubleshooting_bt_help_solo_lite
                else -> R.drawable.sumup_troubleshooting_bt_help_solo_lite
            }
        }

    /**
     * Arms are tested in order. A reader without dedicated troubleshooting always gets the generic
     * title, whatever its type. Otherwise a known serial gives the error-dialog header, and an
     * unknown serial gives a Bluetooth or power wording based on canBluetoothBeTurnedOff.
     */
    private fun getReaderTitle(reader: TroubleshootedReader) = when {
        !reader.hasDedicatedTroubleshooting() -> getGenericReaderTitle(reader)
        reader.hasSerialNumber() ->
            R.string.sumup_card_reader_error_dialog_header

        else -> {
            if (reader.readerType.canBluetoothBeTurnedOff()) {
                R.string.sumup_troubleshooting_turn_on_bluetooth_on_reader_title
            } else {
                R.string.sumup_troubleshooting_turn_on_reader_title
            }
        }
    }

    /**
     * Order matters because later arms assume earlier ones failed. For example, a SOLO with no
     * serial but with dedicated troubleshooting skips the first arm and gets the SOLO description.
     * A reader without dedicated troubleshooting but with a serial number skips the default arm
     * and falls through to the type-based arms.
     */
    private fun getReaderDescription(reader: TroubleshootedReader) = when {
        !reader.hasDedicatedTroubleshooting() && !reader.hasSerialNumber() ->
            R.string.sumup_troubleshooting_reader_not_found_default_case_description
        reader.readerType == Reader.Type.SOLO && !reader.hasSerialNumber() ->
            R.string.sumup_troubleshooting_turn_on_bluetooth_on_reader_description_solo
        reader.readerType.canBluetoothBeTurnedOff() ->
            R.string.sumup_troubleshooting_turn_on_bluetooth_on_reader_description_generic

        else -> R.string.sumup_troubleshooting_turn_on_reader_description
    }

    private fun isCheckoutBtnVisible(troubleshootingCaller: TroubleshootingCaller) =
        troubleshootingCaller == TroubleshootingCaller.CHECKOUT

    /**
     * Reached only when hasDedicatedTroubleshooting is false. It splits on the serial number just
     * as getReaderTitle does, but uses the default-case title for the unknown serial.
     */
    @StringRes
    private fun getGenericReaderTitle(reader: TroubleshootedReader) = when {
        reader.hasSerialNumber() ->
            R.string.sumup_card_reader_error_dialog_header

        else ->
            R.string.sumup_troubleshooting_reader_not_found_default_case_title
    }
}
