/*
 * Models "SQ" signed shift data in two layouts: SveData, which carries its own version string, and
 * Sve06Data. Each holds a header CRC and one CRC per trip. allData must be set to the raw payload
 * before verify runs. verify recomputes checksums over fixed byte spans of allData. It checks the
 * header first, then the trips in list order, and throws ValidationException at the first
 * mismatch.
 */
package app.messages

import app.protocol.CommandException
import app.protocol.UnsignedInt
import app.protocol.UnsignedShort
import quanetro.ShiftData

sealed class SignedShiftData : CommandException("SQ"), ShiftData {
   /**
    * Not a constructor argument, so a new object lacks it; reading it unset throws
    * UninitializedPropertyAccessException.
    */
   lateinit var allData: ByteArray

   /**
    * Sealing makes this when exhaustive, so adding a subclass forces a new branch here. Sve06Data
    * always reports "SVE06".
    */
   val formatVersion: String
      get() = when (this) {
         is SveData -> version
         is Sve06Data -> "SVE06"
      }

   // Checks the header CRC and every trip CRC against the raw data
   @Throws(ValidationException::class)
   abstract fun verify()

   /**
    * Carries a message naming the failed part with both calculated and expected values.
    */
   class ValidationException(msg: String) : Exception(msg)

   class SveData(
      val version: String,
      val headerCrc: UnsignedShort,
      val trips: List<TripEntry>
   ) : SignedShiftData() {

      // Entries are matched to byte spans by list position, not by tripId; tripId only appears in
      // the error message.
      class TripEntry(
         val tripId: UnsignedInt,
         val crc: UnsignedShort
      ) {
         companion object
      }

      @Throws(ValidationException::class)
      override fun verify() {
         // Checks 545 bytes from offset 0; the two bytes at 545 and 546 fall outside both the
         // header span and the first trip span.
         val calculatedHeaderCrc = getInstance().calculate(allData, 0, 545)
         if (headerCrc.toLong() != calculatedHeaderCrc) {
            throw ValidationException(
               "Shift header CRC check failed. Calculated crc: $calculatedHeaderCrc, expected: ${headerCrc.toLong()}"
            )
         }

         for ((i, trip) in trips.withIndex()) {
            // Each trip block is 666 bytes long, and its first 664 bytes are checked. For example,
            // trip index 1 starts at 547 + 666 = 1213. An empty trips list checks only the header.
            val calculatedTripCrc =
               getInstance().calculate(allData, 547 + i * 666, 664)
            if (trip.crc.toLong() != calculatedTripCrc) {
               throw ValidationException(
                  "Trip ${trip.tripId} CRC check failed. Calculated crc: $calculatedTripCrc, expected: ${trip.crc.toLong()}"
               )
            }
         }
      }

      companion object
   }

   class Sve06Data(
      val headerCrc: UnsignedShort,
      val trips: List<TripEntry>
   ) : SignedShiftData() {

      class TripEntry(
         val tripId: UnsignedInt,
         val crc: UnsignedShort
      ) {
         companion object
      }

      @Throws(ValidationException::class)
      override fun verify() {
         // Checks 102 bytes from offset 0; trip spans begin at 104.
         val calculatedHeaderCrc = getInstance().calculate(allData, 0, 102)
         if (headerCrc.toLong() != calculatedHeaderCrc) {
            throw ValidationException(
               "Shift header CRC check failed. Calculated crc: $calculatedHeaderCrc, expected: ${headerCrc.toLong()}"
            )
         }

         for ((i, trip) in trips.withIndex()) {
            // Blocks are 633 bytes long, and 631 of them are checked. For example, trip index 2
            // starts at 104 + 2 * 633 = 1370.
            val calculatedTripCrc =
               getInstance().calculate(allData, 104 + i * 633, 631)
            if (trip.crc.toLong() != calculatedTripCrc) {
               throw ValidationException(
                  "Trip ${trip.tripId} CRC check failed. Calculated crc: $calculatedTripCrc, expected: ${trip.crc.toLong()}"
               )
            }
         }
      }

      companion object
   }

   companion object
}
