package com.fenvevo.merchant.reader.usecase

import com.fenvevo.merchant.reader.helpers.BluetoothHelper
import javax.inject.Inject

/**
 * Flips the phone's Bluetooth: off when it is on, on when it is off. The Bluetooth reset turns it
 * off here and back on when the adapter reports STATE_OFF.
 */
class ToggleBluetoothUseCase @Inject constructor(
    private val bluetoothHelper: BluetoothHelper,
) {
    /** False when the phone has no Bluetooth or refused the change. */
    operator fun invoke(): Boolean =
        if (bluetoothHelper.isBluetoothEnabled()) {
            bluetoothHelper.disableBluetooth()
        } else {
            bluetoothHelper.enableBluetooth()
        }
}
