/*
 * Abstracts a file-system entry; because the companion is a function from File, FileEntry(file)
 * yields a JavaFileEntry.
 */
package app.queue2

import java.io.File

interface FileEntry {
    fun resolve(child: String): FileEntry
    fun create()
    fun exists(): Boolean
    fun delete(): Unit
    fun toFile(): File

    companion object FileEntryFactory : (File) -> FileEntry {
        override fun invoke(file: File): FileEntry {
            return JavaFileEntry(file)
        }
    }
}
