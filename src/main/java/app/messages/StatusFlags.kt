/*
 * Wraps a readiness status and an integer bit mask from the "XRP" message. isReady and the hasBit
 * checks only read them, and mask defaults to 0, which makes every bit test false.
 */
package app.messages

import app.protocol.CommandException

class StatusFlags(
   val status: Status2,
   val mask: Int = 0
) : CommandException("XRP") {
   val isReady: Boolean
      get() = status == Status2.Ready

   /**
    * Each test ANDs a single bit: 0x01, 0x02, 0x04, 0x10. A mask of 0x05 gives true for bits 0 and
    * 2 only.
    */
   fun hasBit0(): Boolean {
      return mask and 0x01 > 0
   }

   fun hasBit4(): Boolean {
      return mask and 0x10 > 0
   }

   fun hasBit2(): Boolean {
      return mask and 0x4 > 0
   }

   fun hasBit1(): Boolean {
      return mask and 0x02 > 0
   }

   companion object;

   enum class Status2 {
      Ready,
      Busy,
      OutOfLine
   }
}
