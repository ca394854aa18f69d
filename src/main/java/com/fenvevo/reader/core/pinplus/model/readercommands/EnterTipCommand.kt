/*
 * Builds the byte frame for a tip-entry reader command once, at construction, and exposes it as
 * `payload`. Every part is assembled as a hex string and then converted to bytes. The frame opens
 * with a header (message type and length, a sequence-number placeholder, module and command id,
 * and the TLV data length), followed by the total amount. It then takes one of two layouts: three
 * calculated-rate blocks when rates are given, or a constant fixed-tip block when
 * `calculatedRates` is null. The `init` check runs before the `payload` initializer because Kotlin
 * runs them in declaration order.
 */
package com.fenvevo.reader.core.pinplus.model.readercommands

import com.fenvevo.reader.core.model.ReaderCommandType
import com.fenvevo.reader.core.pinplus.OnReaderResponse
import com.fenvevo.reader.core.utils.HexUtils

class EnterTipCommand(
    totalAmount: Int,
    private val calculatedRates: IntArray?,
    callback: OnReaderResponse
) : BaseReaderCommand(ReaderCommandType.Tip, callback) {

    /**
     * Rejects any non-null array whose size is not 3, so the rate lookups for indices 0 to 2 below
     * can never go out of bounds.
     */
    init {
        if (calculatedRates != null && calculatedRates.size != 3) {
            error("Only supporting fixed size of 3. Code edition necessary for more flexibility.")
        }
    }
    /**
     * The total is encoded with the same minimum and maximum length of 4, so its field width stays
     * the same for any amount.
     */
    val payload = HexUtils.intToBinaryBs(totalAmount, MIN_LENGTH_TOTAL, MAX_LENGTH_TOTAL, true)
        .let { totalAmountBs ->
            HexUtils.stringToBytes(
                calculatedRates?.let { _ ->
                    "$MESSAGE_TYPE_AND_LENGTH_FOR_CALCULATED_RATES$PLACEHOLDER_SEQUENCE_NUMBER" +
                            "$MODULE_ID$COMMAND_ID$TLV_DATA_LENGTH_FOR_CALCULATED_RATES" +
                            "$TOTAL_AMOUNT_TAG_AND_LENGTH" +
                            HexUtils.bsToString(totalAmountBs) +
                            "E021" +
                            "EA09C3010AC404${getCalculatedRateForIndex(0)}" +
                            "EA09C3010FC404${getCalculatedRateForIndex(1)}" +
                            "EA09C30114C404${getCalculatedRateForIndex(2)}"
                } ?: "$MESSAGE_TYPE_AND_LENGTH_FOR_FIXED_AMOUNT$PLACEHOLDER_SEQUENCE_NUMBER" +
                        "$MODULE_ID$COMMAND_ID$TLV_DATA_LENGTH_FOR_FIXED_TIP_AMOUNT" +
                        "$TOTAL_AMOUNT_TAG_AND_LENGTH" +
                        HexUtils.bsToString(totalAmountBs) + FIXED_TIP_AMOUNTS
            )
        }

    /**
     * Encodes one rate with the same fixed width as the total. The `?: 0` fallback is never used
     * in practice, because this is only called inside the non-null branch of `payload`.
     */
    private fun getCalculatedRateForIndex(index: Int): String {
        val rate = calculatedRates?.get(index) ?: 0
        return HexUtils.bsToString(
            HexUtils.intToBinaryBs(rate, MIN_LENGTH_TOTAL, MAX_LENGTH_TOTAL, true)
        )
    }

    companion object {
        private const val MIN_LENGTH_TOTAL = 4
        private const val MAX_LENGTH_TOTAL = 4

        private const val PLACEHOLDER_SEQUENCE_NUMBER = "00"
        private const val MESSAGE_TYPE_AND_LENGTH_FOR_CALCULATED_RATES = "002D"
        private const val MESSAGE_TYPE_AND_LENGTH_FOR_FIXED_AMOUNT = "001E"
        private const val MODULE_ID = "01"
        private const val COMMAND_ID = "1D"
        private const val TOTAL_AMOUNT_TAG_AND_LENGTH = "C004"
        private const val TLV_DATA_LENGTH_FOR_CALCULATED_RATES = "0029"

        private const val TLV_DATA_LENGTH_FOR_FIXED_TIP_AMOUNT = "001A"
        private const val FIXED_TIP_AMOUNTS = "E112C50400000064C504000000C8C5040000012C"

        private const val TIMEOUT_ENTER_TIP_COMMAND_DEFAULT_MS = 60_000 // 60 seconds
        private const val TIMEOUT_ENTER_TIP_COMMAND_SECURITY_BUFFER_MS = 5_000 // 5 seconds
        /**
         * 60_000 + 5_000 = 65_000 ms.
         */
        const val TIMEOUT_ENTER_TIP_COMMAND_MS =
            TIMEOUT_ENTER_TIP_COMMAND_DEFAULT_MS + TIMEOUT_ENTER_TIP_COMMAND_SECURITY_BUFFER_MS
    }
}
