/*
 * A UUID channel whose characteristic can be read, returning a ChunkWriter or throwing
 * IOException.
 */
package bluetooth

import java.io.IOException

interface ReadableGattService : UuidChannel {
    @Throws(IOException::class)
    fun readCharacteristic(): ChunkWriter
}
