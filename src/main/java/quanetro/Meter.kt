/*
 * Holds one meter reading: taxi status, optional tariff, fare, extra and tip amounts, counting
 * mode, optional details and a message id. Equality and hashing are hand-written over all eight
 * properties, so meters with the same values compare equal and hash alike. A property added to one
 * of them must be added to the other to keep that contract.
 */
package quanetro

import app.protocol.DispatchMode

/**
 * Represents current meter status and it's details.
 */
class Meter(
        val status: TaxiStatus,
        val tariff: Tariff2?,
        val farePrice: Money,
        val extraPrice: Money,
        val tipPrice: Money,
        val countingMode: DispatchMode,
        val details: MeterDetails? = null,
        val messageID: Int
) {
    /**
     * Folds properties in declaration order with multiplier 31; a null tariff or details
     * contributes 0, matching equals where two nulls are equal.
     */
    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + (tariff?.hashCode() ?: 0)
        result = 31 * result + farePrice.hashCode()
        result = 31 * result + extraPrice.hashCode()
        result = 31 * result + tipPrice.hashCode()
        result = 31 * result + countingMode.hashCode()
        result = 31 * result + (details?.hashCode() ?: 0)
        result = 31 * result + messageID
        return result
    }

    /**
     * Compares field by field and stops at the first difference; messageID takes part, so
     * identical readings carried by different messages are not equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is Meter -> false
            status != other.status -> false
            tariff != other.tariff -> false
            farePrice != other.farePrice -> false
            extraPrice != other.extraPrice -> false
            tipPrice != other.tipPrice -> false
            countingMode != other.countingMode -> false
            details != other.details -> false
            messageID != other.messageID -> false
            else -> true
        }
    }

    /**
     * Lists every property, including the nested details, which prints through its own toString.
     */
    override fun toString(): String {
        return "Meter(status=$status, tariff=$tariff, farePrice=$farePrice, extraPrice=$extraPrice, tipPrice=$tipPrice, countingMode=$countingMode, details=$details, messageID=$messageID)"
    }


}
