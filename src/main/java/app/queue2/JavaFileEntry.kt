package app.queue2

import java.io.File
import java.io.IOException

/**
 * FileEntry backed by a java.io.File.
 */
internal class JavaFileEntry(private val file: File) : FileEntry {
    override fun resolve(child: String): FileEntry = JavaFileEntry(File(file, child))

    override fun create() {
        file.parentFile?.mkdirs()
        if (!file.exists() && !file.createNewFile()) throw IOException("cannot create $file")
    }

    override fun exists(): Boolean = file.exists()

    override fun delete() {
        file.delete()
    }

    override fun toFile(): File = file

    override fun toString(): String = file.toString()
}
