/*
 * One-off screen events, such as asking for Bluetooth permission.
 */
package com.fenvevo.txresult.success.model

internal sealed class TransactionSuccessUiEvent {
    object RequestBluetoothPermissionEvent : TransactionSuccessUiEvent()
}
