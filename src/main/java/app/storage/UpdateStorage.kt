/*
 * Stores command lists per context as files in a binary format written by serialize and read by
 * deserialize, whose field order must match.
 */
package app.storage

import android.content.Context
import app.queue2.FileEntry
import app.queue2.RandomAccessStore
import cardreader.Command
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream

interface UpdateStorage {
    operator fun get(context: String): StorageUpdate?
    fun save(context: String, update: StorageUpdate)

    companion object {
        // Files go in a subdirectory of the app files directory.
        fun createStorage(context: Context): UpdateStorage = FileUpdateStorage(
            FileEntry(File(context.filesDir, "/zalsavel-update-storage")),
            { file ->  RandomAccessStore.open(file) },
            ::serialize,
            ::deserialize
        )

        private fun deserialize(file: File): StorageUpdate? {
            return DataInputStream(FileInputStream(file)).use {
                val hash = it.readUTF()
                // A file with an empty hash, an empty context or no commands is read as absent
                // rather than as an update.
                if (hash.isNullOrEmpty()) return null

                val context = it.readUTF()
                if (context.isNullOrEmpty()) return null

                val count = it.readInt()
                val commands = ArrayList<Command>()

                // A negative count makes repeat run zero times, which then returns null.
                repeat(count) { _ -> commands.add(Command.read(it)) }

                if (commands.isEmpty()) return null

                StorageUpdate(context, commands, hash)
            }
        }

        private fun serialize(update: StorageUpdate): ByteArray {
            val byteOuputStream = ByteArrayOutputStream()
            val output = DataOutputStream(byteOuputStream)

            // Layout: hash and context as length-prefixed modified UTF-8, an int count, then each
            // command as Command.writeTo encodes it.
            output.writeUTF(update.hash)
            output.writeUTF(update.context)
            output.writeInt(update.commands.size)

            update.commands.forEach { command -> command.writeTo(output) }

            return byteOuputStream.toByteArray()
        }
    }
}
