/*
 * Per-model tables of Bluetooth capabilities for reader types. Both when expressions list every
 * type without an else, so adding a Reader.Type forces a choice in each.
 */
package com.fenvevo.merchant.reader.models.extensions

import com.fenvevo.merchant.reader.models.Reader

internal fun Reader.Type.canBluetoothBeReset() =
    when (this) {
        Reader.Type.PIN_PLUS -> false
        Reader.Type.PIN_PLUS_LITE -> false
        Reader.Type.THREE_G -> true
        Reader.Type.AIR -> true
        Reader.Type.SOLO -> true
        Reader.Type.AIR_LITE -> false
        Reader.Type.PIN_PLUS_CLESS -> false
        Reader.Type.SOLO_UL -> false
    }

internal fun Reader.Type.canBluetoothBeTurnedOff() =
    when (this) {
        Reader.Type.PIN_PLUS -> false
        Reader.Type.PIN_PLUS_LITE -> false
        Reader.Type.THREE_G -> true
        // AIR is the only type that can be reset but not turned off; every other type gives the
        // same answer in both tables.
        Reader.Type.AIR -> false
        Reader.Type.AIR_LITE -> false
        Reader.Type.SOLO -> true
        Reader.Type.PIN_PLUS_CLESS -> false
        Reader.Type.SOLO_UL -> false
    }
