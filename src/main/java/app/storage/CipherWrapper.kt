/*
 * Abstracts a block cipher that encrypts a byte range into an output buffer and decrypts blocks,
 * and exposes its block size and IV.
 */
package app.storage

import java.io.IOException

interface CipherWrapper {
    val blockSize: Int
    val iv: ByteArray

    fun encrypt(
        input: ByteArray,
        inputOffset: Int = 0,
        inputSize: Int = input.size - inputOffset,
        out: ByteArray,
        outOffset: Int = 0
    )

    @Throws(IOException::class, InterruptedException::class)
    fun decryptBlock(input: ByteArray, inputOffset: Int, inputSize: Int, out: ByteArray, outOffset: Int)
}
