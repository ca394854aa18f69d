/*
 * Carries the full breakdown of a meter reading: driver, shift and trip identifiers, status,
 * counting mode, tariff and the fare, extra and tip amounts split into total, current and paid.
 * Equality, hashing and toString are hand-written over all eighteen properties in the same order,
 * so the class acts as a value. Fare amounts and the current extra and tip are required, while the
 * other extra and tip amounts, the identifiers and the tariff number may be null.
 */
package quanetro

import app.protocol.DispatchMode

class MeterDetails(
        val driverId: String?,
        val shiftId: String?,
        val startTripId: String?,
        val currentTripId: String?,
        val meterStatus: TaxiStatus,
        val countingMode: DispatchMode?,
        val tariffName: Int,
        val tariffNumber: Int?,
        val totalFare: Money,
        val currentFare: Money,
        val paidFare: Money,
        val totalExtra: Money?,
        val currentExtra: Money,
        val paidExtra: Money?,
        val totalTip: Money?,
        val currentTip: Money,
        val paidTip: Money?,
        val usedTariffs: List<Any>
) {
    /**
     * Nullable fields compare with Kotlin ==, so two nulls match and a null against a value does
     * not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeterDetails) return false

        if (driverId != other.driverId) return false
        if (shiftId != other.shiftId) return false
        if (startTripId != other.startTripId) return false
        if (currentTripId != other.currentTripId) return false
        if (meterStatus != other.meterStatus) return false
        if (countingMode != other.countingMode) return false
        // tariffName is an Int, so this is a plain numeric comparison.
        if (tariffName != other.tariffName) return false
        if (tariffNumber != other.tariffNumber) return false
        if (totalFare != other.totalFare) return false
        if (currentFare != other.currentFare) return false
        if (paidFare != other.paidFare) return false
        if (totalExtra != other.totalExtra) return false
        if (currentExtra != other.currentExtra) return false
        if (paidExtra != other.paidExtra) return false
        if (totalTip != other.totalTip) return false
        if (currentTip != other.currentTip) return false
        if (paidTip != other.paidTip) return false
        // usedTariffs is List<Any>, so the result depends on each element's equals and on element
        // order.
        if (usedTariffs != other.usedTariffs) return false

        return true
    }

    /**
     * Must stay consistent with equals: the same eighteen fields in the same order, with every
     * null contributing 0.
     */
    override fun hashCode(): Int {
        var result = driverId?.hashCode() ?: 0
        result = 31 * result + (shiftId?.hashCode() ?: 0)
        result = 31 * result + (startTripId?.hashCode() ?: 0)
        result = 31 * result + (currentTripId?.hashCode() ?: 0)
        result = 31 * result + meterStatus.hashCode()
        result = 31 * result + (countingMode?.hashCode() ?: 0)
        // The Int tariffName is added directly instead of through hashCode, which gives the same
        // value.
        result = 31 * result + tariffName
        result = 31 * result + (tariffNumber?.hashCode() ?: 0)
        result = 31 * result + totalFare.hashCode()
        result = 31 * result + currentFare.hashCode()
        result = 31 * result + paidFare.hashCode()
        result = 31 * result + (totalExtra?.hashCode() ?: 0)
        result = 31 * result + currentExtra.hashCode()
        result = 31 * result + (paidExtra?.hashCode() ?: 0)
        result = 31 * result + (totalTip?.hashCode() ?: 0)
        result = 31 * result + currentTip.hashCode()
        result = 31 * result + (paidTip?.hashCode() ?: 0)
        // List hashCode combines element hashes in order, so the same tariffs in another order
        // hash differently.
        result = 31 * result + usedTariffs.hashCode()
        return result
    }

    /**
     * Prints every field, driver and trip identifiers included, with nulls shown as "null".
     */
    override fun toString(): String {
        return "MeterDetails(driverId=$driverId, shiftId=$shiftId, startTripId=$startTripId, currentTripId=$currentTripId, meterStatus=$meterStatus, countingMode=$countingMode, tariffName=$tariffName, tariffNumber=$tariffNumber, totalFare=$totalFare, currentFare=$currentFare, paidFare=$paidFare, totalExtra=$totalExtra, currentExtra=$currentExtra, paidExtra=$paidExtra, totalTip=$totalTip, currentTip=$currentTip, paidTip=$paidTip, usedTariffs=$usedTariffs)"
    }


}
