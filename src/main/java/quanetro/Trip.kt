/*
 * Models a finished trip: ids, start and end times, distances, fare, extra and tip amounts,
 * payment receipt, optional VAT and a message id. The companion's create builds one from a
 * TripDetail message, rebuilding both dates from one date plus two times and deriving the fare
 * from the total. Equality and hashing are hand-written over all fourteen properties, and toString
 * renders dates in GMT.
 */
package quanetro

import app.messages.DecimalDigits
import app.messages.TripDetail
import app.protocol.formatAmount
import app.util2.DateParser
import app.util2.addDays
import java.math.BigDecimal
import java.util.Date

class Trip(
        val id: Int,
        val carID: String,
        val driverID: String,

        val startDate: Date,
        val endDate: Date,

        val totalDistance: Distance,
        val activeDistance: Distance,

        val farePrice: Money,
        val extraPrice: Money,
        val tipPrice: Money,

        val paymentType: Receipt,
        val vatAmount: Money?,
        val vatRate: BigDecimal?,

        val messageID: Int
) {

    companion object {
        /**
         * Converts a TripDetail into a Trip; any required field that is missing makes a !! throw
         * NullPointerException.
         */
        fun create(tripDetail: TripDetail, decimalDigits: DecimalDigits) : Trip {

            // Both times are parsed against the same date field, so the raw end can fall before
            // the start.
            val startDate = DateParser.parse(tripDetail.date!!, tripDetail.startTime!!)
            var endDate = DateParser.parse(tripDetail.date!!, tripDetail.endTime!!)

            // An end earlier than the start is taken as a trip past midnight; e.g. start 23:50 and
            // end 00:10 on one date makes the end 00:10 the next day.
            if (startDate > endDate) {
                endDate = endDate.addDays(1)
            }

            // Fare is the total minus the extra, each read as Int and 0 when null; e.g. total
            // 25000 and extra 3000 give 22000 before formatAmount applies decimalDigits. Distances
            // are always zero and VAT fields null here, and card number, expiry and authorization
            // become empty strings when absent, with the card number trimmed.
            return Trip(
                    id = tripDetail.tripNumber!!.toInt(),
                    carID = tripDetail.vehicleId!!,
                    driverID = tripDetail.driverId.toString(),
                    startDate = startDate,
                    endDate = endDate,
                    totalDistance = Distance.zero,
                    activeDistance = Distance.zero,
                    farePrice = formatAmount((tripDetail.totalFareAmount?.toInt() ?: 0) - (tripDetail.extraAmount?.toInt() ?: 0), decimalDigits),
                    extraPrice = formatAmount(tripDetail.extraAmount?.toInt(), decimalDigits),
                    tipPrice = formatAmount(tripDetail.tips?.toInt(), decimalDigits),
                    paymentType = Receipt.create(type = tripDetail.paymentType!!,
                            creditCardNumber = tripDetail.creditCardNumber.orEmpty().trim(),
                            expiryDate = tripDetail.expirationDate.orEmpty(),
                            authorization = tripDetail.authorizationNumber.orEmpty()),
                    vatAmount = null,
                    vatRate = null,
                    messageID = tripDetail.index)
        }
    }

    /**
     * Nullable vatAmount and vatRate use Kotlin's Any?.hashCode, which yields 0 for null.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + carID.hashCode()
        result = 31 * result + driverID.hashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + totalDistance.hashCode()
        result = 31 * result + activeDistance.hashCode()
        result = 31 * result + farePrice.hashCode()
        result = 31 * result + extraPrice.hashCode()
        result = 31 * result + tipPrice.hashCode()
        result = 31 * result + paymentType.hashCode()
        result = 31 * result + vatAmount.hashCode()
        result = 31 * result + vatRate.hashCode()
        result = 31 * result + messageID
        return result
    }

    /**
     * vatRate is a BigDecimal compared with equals, so rates such as 0.5 and 0.50 count as
     * different even though they are numerically equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is Trip -> false
            id != other.id -> false
            carID != other.carID -> false
            driverID != other.driverID -> false
            startDate != other.startDate -> false
            endDate != other.endDate -> false
            totalDistance != other.totalDistance -> false
            activeDistance != other.activeDistance -> false
            farePrice != other.farePrice -> false
            extraPrice != other.extraPrice -> false
            tipPrice != other.tipPrice -> false
            paymentType != other.paymentType -> false
            vatAmount != other.vatAmount -> false
            vatRate != other.vatRate -> false
            messageID != other.messageID -> false
            else -> true
        }
    }

    /**
     * Dates go through Date.toGMTString, so the text does not depend on the default time zone.
     */
    override fun toString(): String {
        val start = startDate.toGMTString()
        val end = endDate.toGMTString()
        return "Trip(id=$id, carID='$carID', driverID='$driverID', startDate=$start, endDate=$end, totalDistance=$totalDistance, activeDistance=$activeDistance, farePrice=$farePrice, extraPrice=$extraPrice, tipPrice=$tipPrice, paymentType=$paymentType, vatAmount=$vatAmount, vatRate=$vatRate, messageID=$messageID)"
    }


}
