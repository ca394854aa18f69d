/*
 * Describes a reader's software and firmware versions, update status, pin-bypass support and named
 * command batches, and offers two ways to build one. create takes its version strings from a
 * ReaderSoftwareInfo and an already built map, while parse decodes the map from a byte array. Both
 * return an ActionApproved.
 */
package reader

import cardreader.CommandBatch
import cardreader.ReaderSoftwareInfo
import java.io.DataInputStream
import java.io.IOException

public interface ReaderInfo {
    val timestamp: Long
    val softwareVersion: String
    val firmwareVersion: String
    val softwareUpdate: ReaderSoftwareUpdate
    val pinByPassSupport: PinByPassSupport
    val namedCommands: Map<String, CommandBatch>
    val rawData: ByteArray

    companion object {
        fun create(timestamp: Long,
                   readerSoftwareInfo: ReaderSoftwareInfo,
                   pinByPassSupport: PinByPassSupport,
                   softwareUpdate: ReaderSoftwareUpdate,
                   namedCommands: Map<String, CommandBatch>
        ): ReaderInfo {
            return ActionApproved(
                    timestamp,
                    readerSoftwareInfo.softwareVersionName,
                    readerSoftwareInfo.firmwareVersion,
                    pinByPassSupport,
                    softwareUpdate,
                    namedCommands
            )
        }

        @Throws(IOException::class)
        fun parse(timestamp: Long,
                  softwareVersion:String,
                  firmwareVersion:String,
                  pinByPassSupport: PinByPassSupport,
                  softwareUpdate: ReaderSoftwareUpdate,
                  namedCommands: ByteArray
        ): ReaderInfo {
            // Duplicate names keep only the last entry, because put overwrites earlier values.
            val commands = mutableMapOf<String, CommandBatch>()
            // Unsigned count byte, then that many (name, command batch) entries
            DataInputStream(namedCommands.inputStream()).use { s ->
                var count = s.readByte().toInt() and 0xff
                // The 0xff mask reads the count as 0..255, so byte 0xFF gives 255, not -1;
                // pre-decrement runs the body exactly count times, e.g. 2 runs with 1 then 0, and
                // 0 runs none.
                while (--count >= 0) {
                    // readUTF reads a two-byte length followed by a modified UTF-8 name, then
                    // CommandBatch.read consumes that entry's batch from the same stream.
                    commands.put(s.readUTF(), CommandBatch.read(s))
                }
            }

            return ActionApproved(
                    timestamp,
                    softwareVersion,
                    firmwareVersion,
                    pinByPassSupport,
                    softwareUpdate,
                    commands
            )
        }
    }
}
