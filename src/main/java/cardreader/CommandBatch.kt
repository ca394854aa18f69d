/*
 * Pairs a list of commands with an optional context string for binary transfer; create and read
 * both go through CommandBatchImpl, so its wire format applies.
 */
package cardreader

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

interface CommandBatch {
    companion object {
        fun create(commands: List<Command>, context: String?): CommandBatch {
            return CommandBatchImpl(commands, context)
        }

        @Throws(IOException::class)
        fun read(input: DataInputStream): CommandBatch = CommandBatchImpl.read(input)
    }

    val commands: List<Command>
    val context: String?
    @Throws(IOException::class)
    fun writeTo(out: DataOutputStream)
}
