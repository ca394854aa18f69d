/*
 * Encodes a command as field 1 holding its name, followed by the subclass's body fields. The
 * builder is closed afterwards.
 */
package device.protocol

import bytes.ByteBuilder

abstract class MessageEncoder private constructor() {
    abstract val commandName: String

    abstract fun writeBody(buffer: ByteBuilder)

    fun encode(): ByteArray =
        ByteBuilder().use { buffer ->
            buffer.writeStringField(1, commandName)
            writeBody(buffer)
            buffer.toByteArray()
        }
}
