/*
 * Writes a payload into a range of a byte array; both factories wrap a long in ActionStartSession,
 * with fromLong simply calling create.
 */
package cardreader

interface PayloadWriter {
    fun write(dest: ByteArray, offset: Int, size: Int)

    companion object {
        fun create(value: Long): PayloadWriter = ActionStartSession(value)

        fun fromLong(value: Long): PayloadWriter = create(value)
    }
}
