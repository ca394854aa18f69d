/*
 * Wraps the raw bytes of an "SD" message and reads them in two ways: mapped into a Success record
 * that holds one unsigned int, or decoded as text. Equality and hashing compare array contents,
 * because ByteArray equality is otherwise by reference.
 */
package app.messages

import app.bytes.ByteReader
import app.bytes.MessageMapper
import app.protocol.CommandException
import app.protocol.UnsignedInt

data class FileData(val data: ByteArray) : CommandException("SD") {

    /**
     * Builds a new ByteReader over the whole array on each call, so repeated calls read from the
     * start again.
     */
    suspend fun upload(): Success =
        MessageMapper().read(Success::class, ByteReader(data), true)

    /**
     * The standard decodeToString reads UTF-8 and replaces malformed sequences instead of
     * throwing.
     */
    suspend fun decodeText(): String = data.decodeToString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileData

        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }

    class Success(val response: UnsignedInt)

    companion object
}
