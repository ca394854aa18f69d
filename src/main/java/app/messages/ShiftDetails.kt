/*
 * Holds one shift record under "SS". The record has three identity fields, a start instant and an
 * end instant each split into a date string and a time string, and two parallel groups of twelve
 * Bit counters named prev and cur, 31 fields in all. toRecord reads only the identity fields and
 * the two date/time pairs, and turns them into a DefaultShift through DateParser. The counters
 * never leave this class except through equals, hashCode and toString, which cover all 31 fields
 * in declaration order.
 */
package app.messages

import app.protocol.Bit
import app.protocol.CommandException
import app.util2.DateParser
import quanetro.DefaultShift
import quanetro.Timestamped

/**
 * Every field starts null and no code in this class assigns any of them. toRecord needs them
 * set first, or a NullPointerException is thrown.
 */
class ShiftDetails protected constructor() : CommandException("SS") {

    /**
     * toRecord converts this with toInt(), so DefaultShift receives it as an Int and not as a Bit.
     */
    private var shiftId: Bit? = null

    /**
     * This is the only identity field held as text. toRecord passes it to DefaultShift unchanged.
     */
    private var vehicleId: String? = null
    /**
     * Like shiftId, this is converted with toInt() in toRecord.
     */
    private var driverId: Bit? = null

    /**
     * toRecord pairs shiftStartDate with shiftStartTime and shiftEndDate with shiftEndTime in
     * separate DateParser.parse calls. Both halves of a pair must be set, or toRecord fails before
     * parsing starts.
     */
    private var shiftStartDate: String? = null
    private var shiftStartTime: String? = null
    private var shiftEndDate: String? = null
    private var shiftEndTime: String? = null

    /**
     * The twelve prev counters match the twelve cur counters name for name and in the same order,
     * from trip quantity to tip amount. None of them is passed to toRecord.
     */
    private var prevTripQuantity: Bit? = null
    private var prevUnitsQuantity: Bit? = null
    private var prevTotalDistanceInKm: Bit? = null
    private var prevHiredDistanceInKm: Bit? = null
    private var prevForHireDistanceInKm: Bit? = null
    private var prevBlackDistanceInKm: Bit? = null
    private var prevWaitingTime: Bit? = null
    private var prevFareAmount: Bit? = null
    private var prevExtraAmount: Bit? = null
    private var prevCreditCardAmount: Bit? = null
    private var prevTaxAmount: Bit? = null
    private var prevTipAmount: Bit? = null

    /**
     * This group is listed in the same order as prev. Adding a counter means adding it in four
     * places, the field list, equals, hashCode and toString, so equal objects keep equal hashes.
     */
    private var curTripQuantity: Bit? = null
    private var curUnitsQuantity: Bit? = null
    private var curTotalDistanceInKm: Bit? = null
    private var curHiredDistanceInKm: Bit? = null
    private var curForHireDistanceInKm: Bit? = null
    private var curBlackDistanceInKm: Bit? = null
    private var curWaitingTime: Bit? = null
    private var curFareAmount: Bit? = null
    private var curExtraAmount: Bit? = null
    private var curCreditCardAmount: Bit? = null
    private var curTaxAmount: Bit? = null
    private var curTipAmount: Bit? = null

    /**
     * Arguments are evaluated left to right: shiftId, vehicleId, driverId, then the start pair,
     * then the end pair. The first unset one stops the call before DefaultShift is built, and any
     * exception from DateParser.parse propagates because nothing here catches it. Each call builds
     * a new DefaultShift, and callers see it only as Timestamped.
     */
    fun toRecord(): Timestamped = DefaultShift(
        shiftId!!.toInt(), vehicleId!!, driverId!!.toInt(),
        DateParser.parse(shiftStartDate!!, shiftStartTime!!), DateParser.parse(shiftEndDate!!, shiftEndTime!!)
    )

    /**
     * The is-check accepts subclasses. Each field is compared with ==, so two null fields count as
     * equal, and the method returns false at the first field that differs. It compares exactly the
     * fields hashCode folds, which keeps the equals/hashCode contract.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShiftDetails) return false

        if (shiftId != other.shiftId) return false
        if (vehicleId != other.vehicleId) return false
        if (driverId != other.driverId) return false
        if (shiftStartDate != other.shiftStartDate) return false
        if (shiftStartTime != other.shiftStartTime) return false
        if (shiftEndDate != other.shiftEndDate) return false
        if (shiftEndTime != other.shiftEndTime) return false
        if (prevTripQuantity != other.prevTripQuantity) return false
        if (prevUnitsQuantity != other.prevUnitsQuantity) return false
        if (prevTotalDistanceInKm != other.prevTotalDistanceInKm) return false
        if (prevHiredDistanceInKm != other.prevHiredDistanceInKm) return false
        if (prevForHireDistanceInKm != other.prevForHireDistanceInKm) return false
        if (prevBlackDistanceInKm != other.prevBlackDistanceInKm) return false
        if (prevWaitingTime != other.prevWaitingTime) return false
        if (prevFareAmount != other.prevFareAmount) return false
        if (prevExtraAmount != other.prevExtraAmount) return false
        if (prevCreditCardAmount != other.prevCreditCardAmount) return false
        if (prevTaxAmount != other.prevTaxAmount) return false
        if (prevTipAmount != other.prevTipAmount) return false
        if (curTripQuantity != other.curTripQuantity) return false
        if (curUnitsQuantity != other.curUnitsQuantity) return false
        if (curTotalDistanceInKm != other.curTotalDistanceInKm) return false
        if (curHiredDistanceInKm != other.curHiredDistanceInKm) return false
        if (curForHireDistanceInKm != other.curForHireDistanceInKm) return false
        if (curBlackDistanceInKm != other.curBlackDistanceInKm) return false
        if (curWaitingTime != other.curWaitingTime) return false
        if (curFareAmount != other.curFareAmount) return false
        if (curExtraAmount != other.curExtraAmount) return false
        if (curCreditCardAmount != other.curCreditCardAmount) return false
        if (curTaxAmount != other.curTaxAmount) return false
        if (curTipAmount != other.curTipAmount) return false

        return true
    }

    /**
     * Folds every field with multiplier 31, in the same order as equals. As in equals, a field may
     * be null; a null field hashes as zero.
     */
    override fun hashCode(): Int {
        var result = shiftId?.hashCode() ?: 0
        result = 31 * result + (vehicleId?.hashCode() ?: 0)
        result = 31 * result + (driverId?.hashCode() ?: 0)
        result = 31 * result + (shiftStartDate?.hashCode() ?: 0)
        result = 31 * result + (shiftStartTime?.hashCode() ?: 0)
        result = 31 * result + (shiftEndDate?.hashCode() ?: 0)
        result = 31 * result + (shiftEndTime?.hashCode() ?: 0)
        result = 31 * result + (prevTripQuantity?.hashCode() ?: 0)
        result = 31 * result + (prevUnitsQuantity?.hashCode() ?: 0)
        result = 31 * result + (prevTotalDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (prevHiredDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (prevForHireDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (prevBlackDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (prevWaitingTime?.hashCode() ?: 0)
        result = 31 * result + (prevFareAmount?.hashCode() ?: 0)
        result = 31 * result + (prevExtraAmount?.hashCode() ?: 0)
        result = 31 * result + (prevCreditCardAmount?.hashCode() ?: 0)
        result = 31 * result + (prevTaxAmount?.hashCode() ?: 0)
        result = 31 * result + (prevTipAmount?.hashCode() ?: 0)
        result = 31 * result + (curTripQuantity?.hashCode() ?: 0)
        result = 31 * result + (curUnitsQuantity?.hashCode() ?: 0)
        result = 31 * result + (curTotalDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (curHiredDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (curForHireDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (curBlackDistanceInKm?.hashCode() ?: 0)
        result = 31 * result + (curWaitingTime?.hashCode() ?: 0)
        result = 31 * result + (curFareAmount?.hashCode() ?: 0)
        result = 31 * result + (curExtraAmount?.hashCode() ?: 0)
        result = 31 * result + (curCreditCardAmount?.hashCode() ?: 0)
        result = 31 * result + (curTaxAmount?.hashCode() ?: 0)
        result = 31 * result + (curTipAmount?.hashCode() ?: 0)
        return result
    }


    /**
     * Lists all 31 fields in declaration order. Unset fields print as null, and string fields are
     * not quoted, so a null string and the text "null" look the same here.
     */
    override fun toString(): String {
        return "ShiftDetails(shiftId=$shiftId, vehicleId=$vehicleId, driverId=$driverId, shiftStartDate=$shiftStartDate, shiftStartTime=$shiftStartTime, shiftEndDate=$shiftEndDate, shiftEndTime=$shiftEndTime, prevTripQuantity=$prevTripQuantity, prevUnitsQuantity=$prevUnitsQuantity, prevTotalDistanceInKm=$prevTotalDistanceInKm, prevHiredDistanceInKm=$prevHiredDistanceInKm, prevForHireDistanceInKm=$prevForHireDistanceInKm, prevBlackDistanceInKm=$prevBlackDistanceInKm, prevWaitingTime=$prevWaitingTime, prevFareAmount=$prevFareAmount, prevExtraAmount=$prevExtraAmount, prevCreditCardAmount=$prevCreditCardAmount, prevTaxAmount=$prevTaxAmount, prevTipAmount=$prevTipAmount, curTripQuantity=$curTripQuantity, curUnitsQuantity=$curUnitsQuantity, curTotalDistanceInKm=$curTotalDistanceInKm, curHiredDistanceInKm=$curHiredDistanceInKm, curForHireDistanceInKm=$curForHireDistanceInKm, curBlackDistanceInKm=$curBlackDistanceInKm, curWaitingTime=$curWaitingTime, curFareAmount=$curFareAmount, curExtraAmount=$curExtraAmount, curCreditCardAmount=$curCreditCardAmount, curTaxAmount=$curTaxAmount, curTipAmount=$curTipAmount)"
    }

    companion object
}
