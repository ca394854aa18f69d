/*
 * Holds a full set of shift figures in a class that extends CommandException: seven shift-identity
 * values and two parallel blocks of counters, one prefixed prev and one prefixed cur. Each block
 * covers trip and unit quantities, distances, amounts, times, per-tariff amounts, units and
 * distances, and eight custom values. All 97 values are private nullable vars, and the class
 * exposes only value-based equals, hashCode and toString over them. Those three methods walk the
 * fields in the same sequence: identity fields, then the prev block, then the cur block, so equal
 * objects hash alike and print in matching order.
 */
package app.messages

import app.protocol.Bit
import app.protocol.CommandException
import app.protocol.UnsignedInt

/**
 * Kotlin classes are final by default, so the protected constructor can be called only from code
 * inside this class, including its companion; outside code cannot create an instance directly. The
 * null is passed as CommandException's single constructor argument, and none of the overrides
 * below read any state inherited from that superclass.
 */
class FullShiftDetails protected constructor() : CommandException(null) {
    /**
     * The companion declares no members. It still supplies FullShiftDetails.Companion as a named
     * receiver, and because it sits inside the class it is a scope that may call the protected
     * constructor.
     */
    companion object

    /**
     * Every field is nullable and starts as null. equals and hashCode accept nulls; a null field
     * hashes as zero. equals, hashCode and toString list the fields in their own grouped order,
     * so moving a declaration here changes none of them.
     */
    private var prevAmountTariff1: UnsignedInt? = null
    /**
     * Declarations alternate a prev field with a cur field of a different kind, for example
     * prevAmountTariff1 followed by curUnitsTariff1. Fields that share a suffix, such as
     * prevUnitsTariff1 and curUnitsTariff1, sit far apart, so find a field's counterpart by its
     * suffix rather than by its position.
     */
    private var curUnitsTariff1: UnsignedInt? = null
    private var prevAmountTariff2: UnsignedInt? = null
    private var curUnitsTariff2: UnsignedInt? = null
    private var prevAmountTariff3: UnsignedInt? = null
    private var curUnitsTariff3: UnsignedInt? = null
    private var prevAmountTariff4: UnsignedInt? = null
    private var curUnitsTariff4: UnsignedInt? = null
    private var prevAmountTariff5: UnsignedInt? = null
    private var curUnitsTariff5: UnsignedInt? = null
    private var prevAmountTariff6: UnsignedInt? = null
    private var curUnitsTariff6: UnsignedInt? = null
    private var prevAmountTariffOther: UnsignedInt? = null
    private var curUnitsTariffOther: UnsignedInt? = null
    /**
     * The second run pairs prev per-tariff units with cur per-tariff distances, again in tariff
     * order 1 to 6 and then Other.
     */
    private var prevUnitsTariff1: UnsignedInt? = null
    private var curDistanceTariff1: UnsignedInt? = null
    private var prevUnitsTariff2: UnsignedInt? = null
    private var curDistanceTariff2: UnsignedInt? = null
    private var prevUnitsTariff3: UnsignedInt? = null
    private var curDistanceTariff3: UnsignedInt? = null
    private var prevUnitsTariff4: UnsignedInt? = null
    private var curDistanceTariff4: UnsignedInt? = null
    private var prevUnitsTariff5: UnsignedInt? = null
    private var curDistanceTariff5: UnsignedInt? = null
    private var prevUnitsTariff6: UnsignedInt? = null
    private var curDistanceTariff6: UnsignedInt? = null
    private var prevUnitsTariffOther: UnsignedInt? = null
    private var curDistanceTariffOther: UnsignedInt? = null
    /**
     * The third run pairs prev per-tariff distances with cur custom values, so curCustom1 to
     * curCustom7 are declared next to prevDistanceTariff1 to prevDistanceTariffOther.
     */
    private var prevDistanceTariff1: UnsignedInt? = null
    private var curCustom1: UnsignedInt? = null
    private var prevDistanceTariff2: UnsignedInt? = null
    private var curCustom2: UnsignedInt? = null
    private var prevDistanceTariff3: UnsignedInt? = null
    private var curCustom3: UnsignedInt? = null
    private var prevDistanceTariff4: UnsignedInt? = null
    private var curCustom4: UnsignedInt? = null
    private var prevDistanceTariff5: UnsignedInt? = null
    private var curCustom5: UnsignedInt? = null
    private var prevDistanceTariff6: UnsignedInt? = null
    private var curCustom6: UnsignedInt? = null
    private var prevDistanceTariffOther: UnsignedInt? = null
    private var curCustom7: UnsignedInt? = null
    /**
     * The interleave ends at curCustom8, and prevCustom2 to prevCustom8 then follow back to back.
     * There are eight custom slots in each block, against seven per-tariff slots per kind.
     */
    private var prevCustom1: UnsignedInt? = null
    private var curCustom8: UnsignedInt? = null
    private var prevCustom2: UnsignedInt? = null
    private var prevCustom3: UnsignedInt? = null
    private var prevCustom4: UnsignedInt? = null
    private var prevCustom5: UnsignedInt? = null
    private var prevCustom6: UnsignedInt? = null
    private var prevCustom7: UnsignedInt? = null
    private var prevCustom8: UnsignedInt? = null
    /**
     * shiftId and driverId have type Bit, unlike the UnsignedInt counters, so their equality and
     * hash come from Bit's own equals and hashCode.
     */
    private var shiftId: Bit? = null
    private var curTripQuantity: UnsignedInt? = null
    /**
     * vehicleId and the four shift date and time fields are plain Strings. equals compares them by
     * exact text, so a difference in case, padding or separators makes two instances unequal.
     */
    private var vehicleId: String? = null
    private var curUnitsQuantity: UnsignedInt? = null
    private var driverId: Bit? = null
    private var curTotalDistanceInKm: UnsignedInt? = null
    private var shiftStartDate: String? = null
    private var curForHireDistanceInKm: UnsignedInt? = null
    private var shiftStartTime: String? = null
    private var curHiredDistanceInKm: UnsignedInt? = null
    private var shiftEndDate: String? = null
    private var curBlackDistanceInKm: UnsignedInt? = null
    private var shiftEndTime: String? = null
    private var curOverSpeedDistanceInKm: UnsignedInt? = null
    /**
     * From here, prev totals and times alternate with cur totals, times and per-tariff amounts.
     * curAmountTariffOther is the last declaration, but in equals, hashCode and toString the cur
     * block ends with curCustom8.
     */
    private var prevTripQuantity: UnsignedInt? = null
    private var curTotalAmount: UnsignedInt? = null
    private var prevUnitsQuantity: UnsignedInt? = null
    private var curCreditCardAmount: UnsignedInt? = null
    private var prevTotalDistanceInKm: UnsignedInt? = null
    private var curFareAmount: UnsignedInt? = null
    private var prevForHireDistanceInKm: UnsignedInt? = null
    private var curExtraAmount: UnsignedInt? = null
    private var prevHiredDistanceInKm: UnsignedInt? = null
    private var curTaxAmount: UnsignedInt? = null
    private var prevBlackDistanceInKm: UnsignedInt? = null
    private var curTimeMovingForHiredInSec: UnsignedInt? = null
    private var prevOverSpeedDistanceInKm: UnsignedInt? = null
    private var curTimeMovingHiredInSec: UnsignedInt? = null
    private var prevTotalAmount: UnsignedInt? = null
    private var curWaitingTimeInSec: UnsignedInt? = null
    private var prevCreditCardAmount: UnsignedInt? = null
    private var curTotalTimeInSec: UnsignedInt? = null
    private var prevFareAmount: UnsignedInt? = null
    private var curAmountTariff1: UnsignedInt? = null
    private var prevExtraAmount: UnsignedInt? = null
    private var curAmountTariff2: UnsignedInt? = null
    private var prevTaxAmount: UnsignedInt? = null
    private var curAmountTariff3: UnsignedInt? = null
    private var prevTimeMovingForHiredInSec: UnsignedInt? = null
    private var curAmountTariff4: UnsignedInt? = null
    private var prevTimeMovingHiredInSec: UnsignedInt? = null
    private var curAmountTariff5: UnsignedInt? = null
    private var prevWaitingTimeInSec: UnsignedInt? = null
    private var curAmountTariff6: UnsignedInt? = null
    private var prevTotalTimeInSec: UnsignedInt? = null
    private var curAmountTariffOther: UnsignedInt? = null

    /**
     * Value equality over all 97 fields, returning false at the first mismatch. Two separately
     * built instances with the same field values compare equal even though they are distinct
     * objects. Inherited CommandException state is never consulted, so instances that differ only
     * there still count as equal.
     */
    override fun equals(other: Any?): Boolean {
        // A same-reference comparison returns at once, before any field is read.
        if (this === other) return true
        // The `is` check is false for null, so equals(null) returns false here. The class is
        // final, so any object that passes is exactly a FullShiftDetails, and its private fields
        // can be read directly.
        if (other !is FullShiftDetails) return false
        // Each `!=` is Kotlin's null-aware comparison: two nulls count as equal, null against a
        // value is unequal, and otherwise the left value's equals decides. The identity fields
        // come first, so a shiftId mismatch exits before any counter is compared.
        if (shiftId != other.shiftId) return false
        if (vehicleId != other.vehicleId) return false
        if (driverId != other.driverId) return false
        if (shiftStartDate != other.shiftStartDate) return false
        if (shiftStartTime != other.shiftStartTime) return false
        if (shiftEndDate != other.shiftEndDate) return false
        if (shiftEndTime != other.shiftEndTime) return false
        // This is the prev block: 45 checks covering quantities, distances, money amounts, times,
        // per-tariff amounts, per-tariff units, per-tariff distances, and then custom values 1 to
        // 8.
        if (prevTripQuantity != other.prevTripQuantity) return false
        if (prevUnitsQuantity != other.prevUnitsQuantity) return false
        if (prevTotalDistanceInKm != other.prevTotalDistanceInKm) return false
        if (prevForHireDistanceInKm != other.prevForHireDistanceInKm) return false
        if (prevHiredDistanceInKm != other.prevHiredDistanceInKm) return false
        if (prevBlackDistanceInKm != other.prevBlackDistanceInKm) return false
        if (prevOverSpeedDistanceInKm != other.prevOverSpeedDistanceInKm) return false
        if (prevTotalAmount != other.prevTotalAmount) return false
        if (prevCreditCardAmount != other.prevCreditCardAmount) return false
        if (prevFareAmount != other.prevFareAmount) return false
        if (prevExtraAmount != other.prevExtraAmount) return false
        if (prevTaxAmount != other.prevTaxAmount) return false
        if (prevTimeMovingForHiredInSec != other.prevTimeMovingForHiredInSec) return false
        if (prevTimeMovingHiredInSec != other.prevTimeMovingHiredInSec) return false
        if (prevWaitingTimeInSec != other.prevWaitingTimeInSec) return false
        if (prevTotalTimeInSec != other.prevTotalTimeInSec) return false
        if (prevAmountTariff1 != other.prevAmountTariff1) return false
        if (prevAmountTariff2 != other.prevAmountTariff2) return false
        if (prevAmountTariff3 != other.prevAmountTariff3) return false
        if (prevAmountTariff4 != other.prevAmountTariff4) return false
        if (prevAmountTariff5 != other.prevAmountTariff5) return false
        if (prevAmountTariff6 != other.prevAmountTariff6) return false
        if (prevAmountTariffOther != other.prevAmountTariffOther) return false
        if (prevUnitsTariff1 != other.prevUnitsTariff1) return false
        if (prevUnitsTariff2 != other.prevUnitsTariff2) return false
        if (prevUnitsTariff3 != other.prevUnitsTariff3) return false
        if (prevUnitsTariff4 != other.prevUnitsTariff4) return false
        if (prevUnitsTariff5 != other.prevUnitsTariff5) return false
        if (prevUnitsTariff6 != other.prevUnitsTariff6) return false
        if (prevUnitsTariffOther != other.prevUnitsTariffOther) return false
        if (prevDistanceTariff1 != other.prevDistanceTariff1) return false
        if (prevDistanceTariff2 != other.prevDistanceTariff2) return false
        if (prevDistanceTariff3 != other.prevDistanceTariff3) return false
        if (prevDistanceTariff4 != other.prevDistanceTariff4) return false
        if (prevDistanceTariff5 != other.prevDistanceTariff5) return false
        if (prevDistanceTariff6 != other.prevDistanceTariff6) return false
        if (prevDistanceTariffOther != other.prevDistanceTariffOther) return false
        if (prevCustom1 != other.prevCustom1) return false
        if (prevCustom2 != other.prevCustom2) return false
        if (prevCustom3 != other.prevCustom3) return false
        if (prevCustom4 != other.prevCustom4) return false
        if (prevCustom5 != other.prevCustom5) return false
        if (prevCustom6 != other.prevCustom6) return false
        if (prevCustom7 != other.prevCustom7) return false
        if (prevCustom8 != other.prevCustom8) return false
        // The cur block mirrors the prev block field for field. A field added to either block must
        // also go into hashCode and toString at the matching position; keeping equals and hashCode
        // on the same set of fields is what keeps equal instances hashing alike.
        if (curTripQuantity != other.curTripQuantity) return false
        if (curUnitsQuantity != other.curUnitsQuantity) return false
        if (curTotalDistanceInKm != other.curTotalDistanceInKm) return false
        if (curForHireDistanceInKm != other.curForHireDistanceInKm) return false
        if (curHiredDistanceInKm != other.curHiredDistanceInKm) return false
        if (curBlackDistanceInKm != other.curBlackDistanceInKm) return false
        if (curOverSpeedDistanceInKm != other.curOverSpeedDistanceInKm) return false
        if (curTotalAmount != other.curTotalAmount) return false
        if (curCreditCardAmount != other.curCreditCardAmount) return false
        if (curFareAmount != other.curFareAmount) return false
        if (curExtraAmount != other.curExtraAmount) return false
        if (curTaxAmount != other.curTaxAmount) return false
        if (curTimeMovingForHiredInSec != other.curTimeMovingForHiredInSec) return false
        if (curTimeMovingHiredInSec != other.curTimeMovingHiredInSec) return false
        if (curWaitingTimeInSec != other.curWaitingTimeInSec) return false
        if (curTotalTimeInSec != other.curTotalTimeInSec) return false
        if (curAmountTariff1 != other.curAmountTariff1) return false
        if (curAmountTariff2 != other.curAmountTariff2) return false
        if (curAmountTariff3 != other.curAmountTariff3) return false
        if (curAmountTariff4 != other.curAmountTariff4) return false
        if (curAmountTariff5 != other.curAmountTariff5) return false
        if (curAmountTariff6 != other.curAmountTariff6) return false
        if (curAmountTariffOther != other.curAmountTariffOther) return false
        if (curUnitsTariff1 != other.curUnitsTariff1) return false
        if (curUnitsTariff2 != other.curUnitsTariff2) return false
        if (curUnitsTariff3 != other.curUnitsTariff3) return false
        if (curUnitsTariff4 != other.curUnitsTariff4) return false
        if (curUnitsTariff5 != other.curUnitsTariff5) return false
        if (curUnitsTariff6 != other.curUnitsTariff6) return false
        if (curUnitsTariffOther != other.curUnitsTariffOther) return false
        if (curDistanceTariff1 != other.curDistanceTariff1) return false
        if (curDistanceTariff2 != other.curDistanceTariff2) return false
        if (curDistanceTariff3 != other.curDistanceTariff3) return false
        if (curDistanceTariff4 != other.curDistanceTariff4) return false
        if (curDistanceTariff5 != other.curDistanceTariff5) return false
        if (curDistanceTariff6 != other.curDistanceTariff6) return false
        if (curDistanceTariffOther != other.curDistanceTariffOther) return false
        if (curCustom1 != other.curCustom1) return false
        if (curCustom2 != other.curCustom2) return false
        if (curCustom3 != other.curCustom3) return false
        if (curCustom4 != other.curCustom4) return false
        if (curCustom5 != other.curCustom5) return false
        if (curCustom6 != other.curCustom6) return false
        if (curCustom7 != other.curCustom7) return false
        if (curCustom8 != other.curCustom8) return false

        // This line is reached only when all 97 comparisons have matched.
        return true
    }

    /**
     * Any field may be null; a null field hashes as zero, so an instance can go into a hash-based
     * set or map key at any time.
     */
    override fun hashCode(): Int {
        // The hash is seeded with shiftId's hash, then every later field is folded in, in the same
        // order equals checks them, as result = 31 * result + fieldHash. Int arithmetic wraps on
        // overflow without error. Example: if shiftId hashes to 1, vehicleId hashes to 2 and every
        // other field is null, the result is 1*31+2 = 33 after the second step, then 95 more
        // multiplications by 31 give 33·31^95 wrapped to 32 bits. With every field null the result
        // is 0.
        var result = shiftId?.hashCode() ?: 0
        result = 31 * result + (vehicleId?.hashCode() ?: 0)
        result = 31 * result + (driverId?.hashCode() ?: 0)
        result = 31 * result + (shiftStartDate?.hashCode() ?: 0)
        result = 31 * result + (shiftStartTime?.hashCode() ?: 0)
        result = 31 * result + (shiftEndDate?.hashCode() ?: 0)
        result = 31 * result + (shiftEndTime?.hashCode() ?: 0)
        // Moving a field to another position can change the hash but not equality. Keeping this
        // sequence identical to the one in equals lets the two methods be compared line by line.
        result = 31 * result + (prevTripQuantity?.hashCode() ?: 0)
        result = 31 * result + (prevUnitsQuantity?.hashCode() ?: 0)
        result = 31 * result + (prevTotalDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (prevForHireDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (prevHiredDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (prevBlackDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (prevOverSpeedDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (prevTotalAmount?.hashCode() ?: 0)
        result = 31 * result + (prevCreditCardAmount?.hashCode() ?: 0)
        result = 31 * result + (prevFareAmount?.hashCode() ?: 0)
        result = 31 * result + (prevExtraAmount?.hashCode() ?: 0)
        result = 31 * result + (prevTaxAmount?.hashCode() ?: 0)
        result = 31 * result + (prevTimeMovingForHiredInSec?.hashCode() ?: 0)
        result = 31 * result + (prevTimeMovingHiredInSec?.hashCode() ?: 0)
        result = 31 * result + (prevWaitingTimeInSec?.hashCode() ?: 0)
        result = 31 * result + (prevTotalTimeInSec?.hashCode() ?: 0)
        result = 31 * result + (prevAmountTariff1?.hashCode() ?: 0)
        result = 31 * result + (prevAmountTariff2?.hashCode() ?: 0)
        result = 31 * result + (prevAmountTariff3?.hashCode() ?: 0)
        result = 31 * result + (prevAmountTariff4?.hashCode() ?: 0)
        result = 31 * result + (prevAmountTariff5?.hashCode() ?: 0)
        result = 31 * result + (prevAmountTariff6?.hashCode() ?: 0)
        result = 31 * result + (prevAmountTariffOther?.hashCode() ?: 0)
        result = 31 * result + (prevUnitsTariff1?.hashCode() ?: 0)
        result = 31 * result + (prevUnitsTariff2?.hashCode() ?: 0)
        result = 31 * result + (prevUnitsTariff3?.hashCode() ?: 0)
        result = 31 * result + (prevUnitsTariff4?.hashCode() ?: 0)
        result = 31 * result + (prevUnitsTariff5?.hashCode() ?: 0)
        result = 31 * result + (prevUnitsTariff6?.hashCode() ?: 0)
        result = 31 * result + (prevUnitsTariffOther?.hashCode() ?: 0)
        result = 31 * result + (prevDistanceTariff1?.hashCode() ?: 0)
        result = 31 * result + (prevDistanceTariff2?.hashCode() ?: 0)
        result = 31 * result + (prevDistanceTariff3?.hashCode() ?: 0)
        result = 31 * result + (prevDistanceTariff4?.hashCode() ?: 0)
        result = 31 * result + (prevDistanceTariff5?.hashCode() ?: 0)
        result = 31 * result + (prevDistanceTariff6?.hashCode() ?: 0)
        result = 31 * result + (prevDistanceTariffOther?.hashCode() ?: 0)
        result = 31 * result + (prevCustom1?.hashCode() ?: 0)
        result = 31 * result + (prevCustom2?.hashCode() ?: 0)
        result = 31 * result + (prevCustom3?.hashCode() ?: 0)
        result = 31 * result + (prevCustom4?.hashCode() ?: 0)
        result = 31 * result + (prevCustom5?.hashCode() ?: 0)
        result = 31 * result + (prevCustom6?.hashCode() ?: 0)
        result = 31 * result + (prevCustom7?.hashCode() ?: 0)
        result = 31 * result + (prevCustom8?.hashCode() ?: 0)
        // The cur block follows the prev block here, in the same order as in equals.
        result = 31 * result + (curTripQuantity?.hashCode() ?: 0)
        result = 31 * result + (curUnitsQuantity?.hashCode() ?: 0)
        result = 31 * result + (curTotalDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (curForHireDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (curHiredDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (curBlackDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (curOverSpeedDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (curTotalAmount?.hashCode() ?: 0)
        result = 31 * result + (curCreditCardAmount?.hashCode() ?: 0)
        result = 31 * result + (curFareAmount?.hashCode() ?: 0)
        result = 31 * result + (curExtraAmount?.hashCode() ?: 0)
        result = 31 * result + (curTaxAmount?.hashCode() ?: 0)
        result = 31 * result + (curTimeMovingForHiredInSec?.hashCode() ?: 0)
        result = 31 * result + (curTimeMovingHiredInSec?.hashCode() ?: 0)
        result = 31 * result + (curWaitingTimeInSec?.hashCode() ?: 0)
        result = 31 * result + (curTotalTimeInSec?.hashCode() ?: 0)
        result = 31 * result + (curAmountTariff1?.hashCode() ?: 0)
        result = 31 * result + (curAmountTariff2?.hashCode() ?: 0)
        result = 31 * result + (curAmountTariff3?.hashCode() ?: 0)
        result = 31 * result + (curAmountTariff4?.hashCode() ?: 0)
        result = 31 * result + (curAmountTariff5?.hashCode() ?: 0)
        result = 31 * result + (curAmountTariff6?.hashCode() ?: 0)
        result = 31 * result + (curAmountTariffOther?.hashCode() ?: 0)
        result = 31 * result + (curUnitsTariff1?.hashCode() ?: 0)
        result = 31 * result + (curUnitsTariff2?.hashCode() ?: 0)
        result = 31 * result + (curUnitsTariff3?.hashCode() ?: 0)
        result = 31 * result + (curUnitsTariff4?.hashCode() ?: 0)
        result = 31 * result + (curUnitsTariff5?.hashCode() ?: 0)
        result = 31 * result + (curUnitsTariff6?.hashCode() ?: 0)
        result = 31 * result + (curUnitsTariffOther?.hashCode() ?: 0)
        result = 31 * result + (curDistanceTariff1?.hashCode() ?: 0)
        result = 31 * result + (curDistanceTariff2?.hashCode() ?: 0)
        result = 31 * result + (curDistanceTariff3?.hashCode() ?: 0)
        result = 31 * result + (curDistanceTariff4?.hashCode() ?: 0)
        result = 31 * result + (curDistanceTariff5?.hashCode() ?: 0)
        result = 31 * result + (curDistanceTariff6?.hashCode() ?: 0)
        result = 31 * result + (curDistanceTariffOther?.hashCode() ?: 0)
        result = 31 * result + (curCustom1?.hashCode() ?: 0)
        result = 31 * result + (curCustom2?.hashCode() ?: 0)
        result = 31 * result + (curCustom3?.hashCode() ?: 0)
        result = 31 * result + (curCustom4?.hashCode() ?: 0)
        result = 31 * result + (curCustom5?.hashCode() ?: 0)
        result = 31 * result + (curCustom6?.hashCode() ?: 0)
        result = 31 * result + (curCustom7?.hashCode() ?: 0)
        result = 31 * result + (curCustom8?.hashCode() ?: 0)
        // The hash uses the same 97 fields as equals, so any two instances that equals accepts
        // return the same value here.
        return result
    }

    /**
     * Builds one line that names every field as name=value, in the order identity fields, prev
     * block, cur block. Kotlin string templates print a null field as the text null, so a fresh
     * instance shows every entry as name=null. Because this replaces Throwable's default toString,
     * stack-trace headers and log lines that print the object show these fields rather than the
     * class name and message.
     */
    override fun toString(): String {
        // The literal is split into concatenated pieces only for line length. Every piece after
        // the first begins with a space, so the joined text reads ", name=value" throughout. The
        // labels are plain text, so renaming a field means editing both its template reference and
        // its label by hand.
        return "FullShiftDetails(shiftId=$shiftId, vehicleId=$vehicleId, driverId=$driverId, shiftStartDate=$shiftStartDate," +
                " shiftStartTime=$shiftStartTime, shiftEndDate=$shiftEndDate, shiftEndTime=$shiftEndTime, prevTripQuantity=$prevTripQuantity," +
                " prevUnitsQuantity=$prevUnitsQuantity, prevTotalDistanceInKm=$prevTotalDistanceInKm, prevForHireDistanceInKm=$prevForHireDistanceInKm," +
                " prevHiredDistanceInKm=$prevHiredDistanceInKm, prevBlackDistanceInKm=$prevBlackDistanceInKm, prevOverSpeedDistanceInKm=$prevOverSpeedDistanceInKm," +
                " prevTotalAmount=$prevTotalAmount, prevCreditCardAmount=$prevCreditCardAmount, prevFareAmount=$prevFareAmount, prevExtraAmount=$prevExtraAmount," +
                " prevTaxAmount=$prevTaxAmount, prevTimeMovingForHiredInSec=$prevTimeMovingForHiredInSec, prevTimeMovingHiredInSec=$prevTimeMovingHiredInSec," +
                " prevWaitingTimeInSec=$prevWaitingTimeInSec, prevTotalTimeInSec=$prevTotalTimeInSec, prevAmountTariff1=$prevAmountTariff1," +
                " prevAmountTariff2=$prevAmountTariff2, prevAmountTariff3=$prevAmountTariff3, prevAmountTariff4=$prevAmountTariff4," +
                " prevAmountTariff5=$prevAmountTariff5, prevAmountTariff6=$prevAmountTariff6, prevAmountTariffOther=$prevAmountTariffOther," +
                " prevUnitsTariff1=$prevUnitsTariff1, prevUnitsTariff2=$prevUnitsTariff2, prevUnitsTariff3=$prevUnitsTariff3, prevUnitsTariff4=$prevUnitsTariff4," +
                " prevUnitsTariff5=$prevUnitsTariff5, prevUnitsTariff6=$prevUnitsTariff6, prevUnitsTariffOther=$prevUnitsTariffOther," +
                " prevDistanceTariff1=$prevDistanceTariff1, prevDistanceTariff2=$prevDistanceTariff2, prevDistanceTariff3=$prevDistanceTariff3," +
                " prevDistanceTariff4=$prevDistanceTariff4, prevDistanceTariff5=$prevDistanceTariff5, prevDistanceTariff6=$prevDistanceTariff6," +
                " prevDistanceTariffOther=$prevDistanceTariffOther, prevCustom1=$prevCustom1, prevCustom2=$prevCustom2, prevCustom3=$prevCustom3," +
                " prevCustom4=$prevCustom4, prevCustom5=$prevCustom5, prevCustom6=$prevCustom6, prevCustom7=$prevCustom7, prevCustom8=$prevCustom8," +
                " curTripQuantity=$curTripQuantity, curUnitsQuantity=$curUnitsQuantity, curTotalDistanceInKm=$curTotalDistanceInKm," +
                " curForHireDistanceInKm=$curForHireDistanceInKm, curHiredDistanceInKm=$curHiredDistanceInKm, curBlackDistanceInKm=$curBlackDistanceInKm," +
                " curOverSpeedDistanceInKm=$curOverSpeedDistanceInKm, curTotalAmount=$curTotalAmount, curCreditCardAmount=$curCreditCardAmount, curFareAmount=$curFareAmount," +
                " curExtraAmount=$curExtraAmount, curTaxAmount=$curTaxAmount, curTimeMovingForHiredInSec=$curTimeMovingForHiredInSec," +
                " curTimeMovingHiredInSec=$curTimeMovingHiredInSec, curWaitingTimeInSec=$curWaitingTimeInSec, curTotalTimeInSec=$curTotalTimeInSec," +
                " curAmountTariff1=$curAmountTariff1, curAmountTariff2=$curAmountTariff2, curAmountTariff3=$curAmountTariff3, curAmountTariff4=$curAmountTariff4," +
                " curAmountTariff5=$curAmountTariff5, curAmountTariff6=$curAmountTariff6, curAmountTariffOther=$curAmountTariffOther," +
                " curUnitsTariff1=$curUnitsTariff1, curUnitsTariff2=$curUnitsTariff2, curUnitsTariff3=$curUnitsTariff3, curUnitsTariff4=$curUnitsTariff4," +
                " curUnitsTariff5=$curUnitsTariff5, curUnitsTariff6=$curUnitsTariff6, curUnitsTariffOther=$curUnitsTariffOther," +
                " curDistanceTariff1=$curDistanceTariff1, curDistanceTariff2=$curDistanceTariff2, curDistanceTariff3=$curDistanceTariff3," +
                " curDistanceTariff4=$curDistanceTariff4, curDistanceTariff5=$curDistanceTariff5, curDistanceTariff6=$curDistanceTariff6," +
                " curDistanceTariffOther=$curDistanceTariffOther, curCustom1=$curCustom1, curCustom2=$curCustom2, curCustom3=$curCustom3," +
                " curCustom4=$curCustom4, curCustom5=$curCustom5, curCustom6=$curCustom6, curCustom7=$curCustom7, curCustom8=$curCustom8)"
    }
}
