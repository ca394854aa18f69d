/*
 * Exposes one shared 16-byte zero array; any write affects every user.
 */
package cardreader.state

private val ZERO_BLOCK = ByteArray(16)

internal val zeroBlock: ByteArray
    get() = ZERO_BLOCK
