package com.fenvevo.merchant.reader.troubleshooting.model

/**
 * What the merchant can reset Bluetooth on: the phone or tablet (remembering whether it was done),
 * or the reader itself.
 */
sealed class BtResetOption {
    data class Phone(val hasDone: Boolean) : BtResetOption()
    data class Tablet(val hasDone: Boolean) : BtResetOption()
    object Air : BtResetOption()
    object Solo : BtResetOption()
    object ThreeG : BtResetOption()
}
