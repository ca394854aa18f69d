/*
 * Views a slice of a byte array without copying it: get and copyOfRange shift indexes by offset
 * after checking them against size.
 */
package app.queue2

/**
 * A ByteSource over [size] bytes of [data] from [offset]; indexes are relative to [offset].
 */
internal class ArrayByteSource(private val data: ByteArray, private val offset: Int, override val size: Int) : ByteSource {
    init {
        // Checked once here, so every in-range index later maps inside data; with data of 10 bytes
        // and offset 4, size 6 passes and size 7 fails.
        require(offset >= 0 && size >= 0 && offset + size <= data.size) { "offset $offset size $size out of ${data.size}" }
    }

    override fun get(index: Int): Byte {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("index $index size $size")
        return data[offset + index]
    }

    override fun copyOfRange(fromIndex: Int, toIndex: Int): ByteArray {
        // toIndex is exclusive, so it may equal size and fromIndex == toIndex gives an empty
        // array.
        if (fromIndex < 0 || toIndex > size || fromIndex > toIndex) throw IndexOutOfBoundsException("$fromIndex..$toIndex size $size")
        return data.copyOfRange(offset + fromIndex, offset + toIndex)
    }
}
