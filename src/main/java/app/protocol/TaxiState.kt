/*
 * Meter states decoded from a status byte and mapped one-to-one onto TaxiStatus.
 */
package app.protocol

import quanetro.TaxiStatus

enum class TaxiState {
    ForHire,
    Hired,
    Stopped,
    SpecialFunction,
    Idle;

    /**
     * True for every state except Hired, including Stopped and Idle.
     */
    val isNotHired get() = !isHired
    val isForHire get() = this == ForHire
    val isHired get() = this == Hired
    val isStopped get() = this == Stopped

    companion object {

        /**
         * Codes 0x01 to 0x05 map in declaration order. Any other byte, such as 0x00, also yields
         * SpecialFunction.
         */
        fun parse(code: Byte): TaxiState = when (code.toInt()) {
            0x01 -> ForHire
            0x02 -> Hired
            0x03 -> Stopped
            0x04 -> SpecialFunction
            0x05 -> Idle
            else -> SpecialFunction
        }
    }

    fun toRideStatus(): TaxiStatus {
        return when (this) {
            TaxiState.ForHire -> TaxiStatus.ForHire
            TaxiState.Hired -> TaxiStatus.Hired
            TaxiState.Stopped -> TaxiStatus.Stopped
            TaxiState.SpecialFunction -> TaxiStatus.SpecialFunction
            TaxiState.Idle -> TaxiStatus.Idle
        }
    }
}
