/*
 * Serializes a batch as a 16-bit command count, then each command's own encoding, then a one-byte
 * context length and the context bytes. read consumes the same fields in the same order, so the
 * two methods must change together.
 */
package cardreader

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

class CommandBatchImpl(override val commands: List<Command>, override val context: String?) : CommandBatch {
    @Throws(IOException::class)
    override fun writeTo(out: DataOutputStream) {
        // Only the low 16 bits are written; read masks with 0xffff, so counts from 0 to 65535 read
        // back as unsigned values.
        out.writeShort(commands.size)
        commands.forEach { command -> command.writeTo(out) }
        // Both this encoding and the String decoding in read use the platform default charset.
        val contextBytes = context?.toByteArray()
        if (contextBytes != null) {
            // Lengths stop at 254 because the value 255 is taken by the null marker; a 300-byte
            // context throws here before any context byte is written.
            if (contextBytes.size >= 0xff) {
                throw IOException("Context is too long: ${contextBytes.size} bytes")
            }
            out.writeByte(contextBytes.size)
            out.write(contextBytes)
        } else {
            // 0xff marks a missing context
            out.writeByte(0xff)
        }
    }

    companion object {
        @Throws(IOException::class)
        fun read(input: DataInputStream): CommandBatchImpl {
            val commands = ArrayList<Command>()
            // The mask turns the signed short into 0..65535, so 0xffff reads as 65535 rather than
            // -1.
            var cnt = input.readShort().toInt() and 0xffff
            while (--cnt >= 0) {
                commands.add(Command.read(input))
            }
            // An empty context is written with length 0 and reads back as an empty string, not
            // null.
            val contextLength = input.readByte().toInt() and 0xff
            return CommandBatchImpl(
                    commands,
                    if (contextLength != 0xff) {
                        val byteArray = ByteArray(contextLength)
                        input.readFully(byteArray)
                        String(byteArray)
                    } else {
                        null
                    }
            )
        }
    }
}
