/*
 * Keeps one update per context in "<context>.bin" under rootDir, writing through writerFactory
 * with serializer and reading back with deserializer.
 */
package app.storage

import app.queue2.FileEntry
import app.queue2.RandomAccessStore
import java.io.File

class FileUpdateStorage(
    private val rootDir: FileEntry,
    private val writerFactory: (File) -> RandomAccessStore,
    private val serializer: (StorageUpdate) -> ByteArray,
    private val deserializer: (File) -> StorageUpdate?
) : UpdateStorage {

    override fun save(context: String, update: StorageUpdate) {
        rootDir.create()

        val file = rootDir.resolve("$context.bin")

        // The old file is removed first so the write starts on a fresh file.
        file.delete()

        writerFactory(file.toFile()).use {
            val bytes = serializer(update)
            it.write(bytes, 0, bytes.size)
        }
    }

    override fun get(context: String): StorageUpdate? {
        val file = rootDir.resolve("$context.bin")

        if (!file.exists()) {
            return null
        }

        // May still be null when deserializer rejects the content.
        return deserializer(file.toFile())
    }
}
