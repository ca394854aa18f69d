package app.queue2

import java.io.File
import java.io.IOException

/**
 * FileEntry backed by a java.io.File.
 */
internal class JavaFileEntry(private val file: File) : FileEntry {
    override fun resolve(child: String): FileEntry = JavaFileEntry(File(file, child))

    /** Creates the entry as a directory, with its parents: the entries resolved in it go there. */
    override fun create() {
        if (!file.isDirectory && !file.mkdirs()) throw IOException("cannot create $file")
    }

    override fun exists(): Boolean = file.exists()

    override fun delete() {
        file.delete()
    }

    override fun toFile(): File = file

    override fun toString(): String = file.toString()
}
