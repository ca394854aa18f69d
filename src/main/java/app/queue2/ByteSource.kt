package app.queue2

interface ByteSource {
    companion object {
        /**
         * Defaults cover the whole array, from offset zero to its full size.
         */
        fun wrap(data: ByteArray, offset: Int = 0, size: Int = data.size):ByteSource = ArrayByteSource(
            data, offset, size
        )
    }
    /** Get byte at index */
    operator fun get(index: Int): Byte
    /** Copy range like Arrays.copyOfRange */
    fun copyOfRange(fromIndex: Int = 0, toIndex: Int = size): ByteArray
    /** Size in bytes */
    val size: Int
}
