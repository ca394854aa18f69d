/*
 * Holds one unsigned byte per shift bucket for the "SZ" message and tells which buckets are empty,
 * where empty means a zero byte.
 */
package app.messages

import app.protocol.CommandException
import app.protocol.UnsignedByte
import app.protocol.toUnsignedByte

data class EmptiedShifts(val buckets: List<UnsignedByte>) : CommandException("SZ") {

    // 1-based numbers of the empty buckets
    val emptiedIndices: List<Int>
        get() = buckets.withIndex()
            .filter { it.value == emptyBucket }
            .map { it.index + 1 }

    /**
     * Takes a 0-based index, unlike the 1-based emptiedIndices, so index 0 here matches number 1
     * there; an index at or past the size throws IllegalArgumentException.
     */
    fun isBucketFilled(index: Int): Boolean {
        if (index >= buckets.size)
            throw IllegalArgumentException("Invalid shift bucket index $index")
        return buckets[index] != emptyBucket
    }

    companion object {
        /**
         * Only zero marks an empty bucket; any other byte value counts as filled.
         */
        private val emptyBucket = 0.toUnsignedByte()
    }
}
