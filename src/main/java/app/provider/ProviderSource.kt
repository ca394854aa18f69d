package app.provider

/**
 * The parameters of a CRC calculation: register width in bits, polynomial, initial register
 * value, whether input bytes and the result are bit-reflected, and the value the result is
 * XORed with.
 */
class ProviderSource(
    val width: Int,
    val polynomial: Long,
    val initial: Long,
    val reflectIn: Boolean,
    val reflectOut: Boolean,
    val finalXor: Long,
) {
    companion object {
        /**
         * The 16-bit CRC the signed shift data carries (CRC-16/CCITT-FALSE: polynomial 0x1021,
         * initial 0xFFFF, no reflection, no final XOR).
         */
        fun create(): ProviderSource = ProviderSource(16, 0x1021, 0xFFFF, false, false, 0)
    }
}
