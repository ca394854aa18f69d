/*
 * Describes a reader command that can be read from a binary stream, parsed from a JSON transport
 * object or from hex, and written back to a stream. Every factory hands off to CommandSequence. A
 * CommandBuilder collects named int and byte fields and then encodes them with build.
 */
package cardreader

import json.JsonObject2
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

interface Command {
    interface CommandBuilder {
        fun withBytes(name: String, value: PayloadWriter): CommandBuilder

        fun hasChecksum(): Boolean

        fun build(): ByteArray
        fun withInt(name: String, value: Int): CommandBuilder
    }

    companion object {
        @Throws(IOException::class)
        fun read(input: DataInputStream): Command = CommandSequence.read(input)

        @Throws(IOException::class)
        fun fromTransport(command: JsonObject2): Command = CommandSequence.parse(command)

        /**
         * hasChecksum defaults to true and is passed unchanged to CommandSequence.fromHex.
         */
        @Throws(IOException::class)
        fun fromHex(hex: String, hasChecksum: Boolean = true): Command =
                CommandSequence.fromHex(hex, hasChecksum)
    }

    @Throws(IOException::class)
    fun writeTo(out: DataOutputStream)

    fun builder(): CommandBuilder
}
