/*
 * Marker type for per-shift payloads; its companion returns one shared empty instance or a private
 * holder carrying a shift id.
 */
package quanetro

interface ShiftData  {
    companion object factory {
        private val EMPTY = object : ShiftData {}

        fun getEmpty() : ShiftData {
            return EMPTY
        }

        fun withShiftId(shiftId: Int) : ShiftData {
            return ShiftIdData(shiftId)
        }

        private class ShiftIdData(val shiftID: Int) : ShiftData
    }


}
