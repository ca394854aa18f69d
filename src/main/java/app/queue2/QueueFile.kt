/*
 * Defines an appendable, closable queue that can copy itself into a file; open builds a
 * QueueFileImpl over the given file.
 */
package app.queue2

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream

interface QueueFile : FileWriter2, Closeable {
    companion object QueueFactory {
        fun open(file: File): QueueFile {
            // Each copy opens the target in append mode, and the stream and channel close once the
            // block returns.
            return QueueFileImpl(524288L, { RandomAccessStore.open(file) }) { target: File, block: (WritableChannelStore) -> Unit ->
                FileOutputStream(target, true).use { stream: FileOutputStream ->
                    WritableChannelStore.wrap(stream.channel).use {
                        block(it)
                    }
                }
            }
        }
    }

    fun append(string: String)
}
