package gardaria.quanetro

import app.protocol.UnsignedByte
import quanetro.Tariff2

/**
 * Converts the internal normalized value to the protocol byte value.
 */
fun Tariff2.normalizedValue(): Byte {
    // 97..99 are the reserved ids of SpecialValues
    val bv = when(value) {
        // 97 gives '<', which is 0x3C, the wire byte of lessThanToken.
        97 -> '<'.code
        98 -> '='.code
        99 -> '>'.code
        else -> value
    }
    // toByte keeps the low 8 bits, so 200 becomes -56 and 256 becomes 0.
    return bv.toByte()
}

/**
 * Converts the protocol byte value to the internal normalized value.
 */
fun UnsignedByte.toNormalized(): Tariff2 = when(toInt()) {
    '>'.code -> SpecialValues.greaterThanToken
    '='.code -> SpecialValues.equalsToken
    '<'.code -> SpecialValues.lessThanToken
    else -> Tariff2(toInt(), false)
}
