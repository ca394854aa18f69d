/*
 * Device keys, each mapped to one bit that pack and packWithoutFlag combine into a byte.
 */
package app.protocol

enum class Key {
    OP,
    K1,
    K2,
    K3,
    K4,
    LongPress;

    val bitmask: Int get() = when (this) {
        Key.OP -> 1
        Key.K1 -> 16
        Key.K2 -> 8
        Key.K3 -> 4
        Key.K4 -> 2
        Key.LongPress -> 128
    }

    companion object {
        /**
         * Bits are summed, not ORed, so a repeated key is added twice.
         */
        fun packWithoutFlag(vararg deviceKeys: Key): Byte {
            return deviceKeys.map { it.bitmask }.sum().toByte()
        }

        /**
         * Adds 0x80, so pack(K1, OP) gives 16+1+128=145, which is 0x91.
         */
        fun pack(vararg deviceKeys: Key): Byte {
            return deviceKeys.map { it.bitmask }.sum().plus(0x80).toByte()
        }
    }
}
