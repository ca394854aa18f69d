/*
 * Passes "RD" to CommandException and holds a byte array that is compared by content, so equals,
 * hashCode and toString all read its elements rather than its reference.
 */
package app.messages

import app.protocol.CommandException
import java.util.Arrays

class DataBlob protected constructor() : CommandException("RD") {

    var data: ByteArray? = null
        private set

    /**
     * Two instances with null data are equal, and null data hashes to 0, so a blob with no data is
     * still a usable key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DataBlob

        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }

    override fun toString(): String {
        return "DataBlob(data=${Arrays.toString(data)})"
    }

    companion object
}
