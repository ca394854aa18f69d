/*
 * Turns the "ID" message for an opened shift into a Timestamped shift record by parsing its
 * separate start date and start time strings.
 */
package app.messages

import api.ApiException
import app.protocol.Bit
import app.protocol.CommandException
import app.util2.DateParser
import java.text.ParseException
import quanetro.DefaultShift
import quanetro.Timestamped

data class OpenedShiftDetails(
   val shiftId: Bit,
   val vehicleId: String,
   val driverId: Bit,
   val shiftStartDate: String,
   val shiftStartTime: String
) : CommandException("ID") {
   /**
    * Parses again on every read. An IllegalArgumentException or ParseException from DateParser
    * becomes an ApiException, and only the first puts the cause text in the message. The last
    * DefaultShift argument is always null.
    */
   val toShiftDetails: Timestamped
      get() {
         val startDate = try {
            DateParser.parse(shiftStartDate, shiftStartTime)
         } catch (e: IllegalArgumentException) {
            throw ApiException("Failed to parse start date $e", e)
         } catch (e: ParseException) {
            throw ApiException("Failed to parse start date", e)
         }

         return DefaultShift(shiftId.toInt(), vehicleId, driverId.toInt(), startDate, null)
      }

   companion object
}
