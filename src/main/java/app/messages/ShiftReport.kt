/*
 * Holds the fields of the "SN" shift report: trip pointers, five unsigned-int references, two
 * status words, an untyped extras list, and meter, tariff and file states.
 */
package app.messages

import app.protocol.ActiveState
import app.protocol.CommandException
import app.protocol.DispatchMode
import app.protocol.TaxiState
import app.protocol.UnsignedByte
import app.protocol.UnsignedInt
import app.protocol.UnsignedShort

/**
 * extras is a List<Any>, so readers must check each element's type themselves.
 */
class ShiftReport(
   val firstTrip: UnsignedByte,
   val vehicleRef: UnsignedInt,
   val driverRef: UnsignedInt,
   val operatorRef: UnsignedInt,
   val depotRef: UnsignedInt,
   val serviceRef: UnsignedInt,

   val statusA: UnsignedShort,
   val statusB: UnsignedShort,
   val extras: List<Any>,
   val meterStatus: TaxiState,
   val tariff: DispatchMode,
   val file: ActiveState,
   val trip: UnsignedByte
) : CommandException("SN") {
   companion object
}
