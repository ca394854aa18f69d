package gardaria.printer

// Adds each byte as unsigned value, then XORs the running sum with the byte's 1-based position.
fun computeChecksum(data: ByteArray): Byte =
    data.foldIndexed(0) { index, acc, byte -> (acc + (byte.toInt() and 0xFF)) xor (index + 1) }.toByte()

/**
 * Same as computeChecksum over the first size bytes; a larger size covers the whole array.
 */
fun computeChecksumPrefix(data: ByteArray, size: Int): Byte =
    data.take(size).foldIndexed(0) { index, acc, byte -> (acc + (byte.toInt() and 0xFF)) xor (index + 1) }.toByte()
