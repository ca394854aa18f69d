/*
 * Holds one trip record under "ST". Most fields can be read from outside but are set only inside
 * this class, while type, batchNumber and topSpeedReached stay private. Two nested enums give the
 * seat-sensor state and the payment type.
 */
package app.messages

import app.protocol.CommandException
import app.protocol.Bit
import quanetro.Distance

class TripDetail protected constructor() : CommandException("ST") {

    var vehicleId: String? = null
        private set

    var date: String? = null
        private set

    var driverId: Bit? = null
        private set

    var tripNumber: Bit? = null
        private set


    var totalFareAmount: Bit? = null
        private set

    var extraAmount: Bit? = null
        private set

    var tips: Bit? = null
        private set

    var startTime: String? = null
        private set

    var endTime: String? = null
        private set

    /**
     * These getters always return null and hold no state, so toString always prints both as null.
     */
    val totalDistanceKm: Distance? get() = null
    val hiredDistanceKm: Distance? get() = null

    private var type: SeatSensorState? = null

    /**
     * Ordinals follow declaration order from 0 to 3, so reordering constants changes ordinal() and
     * compareTo results.
     */
    enum class SeatSensorState {
        SeatSensorNormal,
        SeatSensorPassengerDetectedInForHire,
        SeatSensorNotInstalled,
        SomeWtfValue;

        companion object
    }

    var paymentType: PaymentType2? = null
        private set

    /**
     * Ordinals follow declaration order from 0 to 3, so inserting or reordering constants changes
     * ordinal() results.
     */
    enum class PaymentType2 {
        Cash,
        CommercialCreditCard,
        PrepaidBadge,
        CorporateCreditCard;

        companion object
    }

    var creditCardNumber: String? = null
        private set

    var expirationDate: String? = null
        private set

    var authorizationNumber: String? = null
        private set

    private var batchNumber: Bit? = null

    private var topSpeedReached: Bit? = null

    /**
     * String fields are wrapped in single quotes, so an unset one prints as 'null'. The card
     * number is printed in full when set.
     */
    override fun toString(): String {
        return "TripDetail(vehicleId='$vehicleId', date='$date', driverId=$driverId, tripNumber=$tripNumber, totalFareAmount=$totalFareAmount, extraAmount=$extraAmount, tips=$tips, startTime='$startTime', endTime='$endTime', totalDistanceKm=$totalDistanceKm, hiredDistanceKm=$hiredDistanceKm, type=$type, paymentType=$paymentType, creditCardNumber='$creditCardNumber', expirationDate='$expirationDate', authorizationNumber='$authorizationNumber', batchNumber=$batchNumber, topSpeedReached=$topSpeedReached)"
    }

    companion object
}
