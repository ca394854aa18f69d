package reader

import cardreader.CommandBatch
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * The ReaderInfo that ReaderInfo.create and ReaderInfo.parse build. rawData holds the named
 * commands in the form parse reads back: an unsigned count byte, then each name (writeUTF) and
 * its command batch.
 */
internal class ActionApproved(
    override val timestamp: Long,
    override val softwareVersion: String,
    override val firmwareVersion: String,
    override val pinByPassSupport: PinByPassSupport,
    override val softwareUpdate: ReaderSoftwareUpdate,
    override val namedCommands: Map<String, CommandBatch>,
) : ReaderInfo {
    init {
        require(namedCommands.size <= 255) { "At most 255 named commands fit the count byte" }
    }

    override val rawData: ByteArray
        get() {
            val bytes = ByteArrayOutputStream()
            DataOutputStream(bytes).use { out ->
                out.writeByte(namedCommands.size)
                namedCommands.forEach { (name, batch) ->
                    out.writeUTF(name)
                    batch.writeTo(out)
                }
            }
            return bytes.toByteArray()
        }

    override fun toString(): String = "ReaderInfo(software=$softwareVersion, firmware=$firmwareVersion)"
}
