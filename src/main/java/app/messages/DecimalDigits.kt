/*
 * Maps a money precision setting to a decimal scale.
 */
package app.messages

import java.math.BigDecimal

enum class DecimalDigits {
    None, Cents, Mills;

    /**
     * Treats value as an unscaled integer, so 1250 gives 1250 for None, 12.50 for Cents and 1.250
     * for Mills.
     */
    fun toBigDecimal(value: Int) = when (this) {
        None -> BigDecimal.valueOf(value.toLong(), 0)
        Cents -> BigDecimal.valueOf(value.toLong(), 2)
        Mills -> BigDecimal.valueOf(value.toLong(), 3)
    }

    /**
     * The number of decimal digits: 0, 2 or 3.
     */
    val digits: Int get() = when (this) {
        None -> 0
        Cents -> 2
        Mills -> 3
    }

    companion object
}
