/*
 * Holds one trip record from the "SB" message and converts it into a Meter, with amounts formatted
 * at a given money precision.
 */
package app.messages

import app.protocol.ActiveState
import app.protocol.Bit
import app.protocol.CommandException
import app.protocol.DispatchMode
import app.protocol.TaxiState
import app.protocol.UnsignedByte
import app.protocol.formatAmount
import gardaria.quanetro.toNormalized
import quanetro.Meter

class Trip(
   val previousTrip: UnsignedByte,
   val startValue: Bit,
   val endValue: Bit,
   val meterStatus: TaxiState,
   val tariff: DispatchMode,
   val file: ActiveState,
   val nextTrip: UnsignedByte,
) : CommandException("SB") {

   var duration: Long = 0
      private set

   /**
    * Formats duration, start value and end value with the same DecimalDigits, so the caller must
    * pass the meter's precision. duration is narrowed to Int first, which wraps values above
    * Int.MAX_VALUE.
    */
   fun toTripRecord(decimalDigits: DecimalDigits): Meter {
      return Meter(
         meterStatus.toRideStatus(),
         nextTrip.toNormalized(),
         formatAmount(duration.toInt(), decimalDigits),
         formatAmount(startValue.toInt(), decimalDigits),
         formatAmount(endValue.toInt(), decimalDigits),
         tariff,
         messageID = index
      )
   }

   companion object
}
