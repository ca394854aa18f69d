/*
 * Immutable BigDecimal amount with HALF_UP arithmetic: each operation returns a new Money,
 * division keeps the dividend's scale, and equality ignores scale.
 */
package quanetro

import java.math.BigDecimal
import java.math.RoundingMode

class Money constructor(val amount: BigDecimal) {
    /**
     * The double is rounded to 9 decimals before dividing; e.g. 10.00 divideBy 3.0 gives 3.33,
     * since the result keeps this amount's scale.
     */
    fun divideBy(d: Double): Money = divide(Money(BigDecimal(d).setScale(9, RoundingMode.HALF_UP)))
    fun divide(price: Money): Money = Money(amount.divide(price.amount, RoundingMode.HALF_UP).setScale(amount.scale(), RoundingMode.HALF_UP))
    fun subtract(price: Money): Money = Money(amount.subtract(price.amount))
    fun add(price: Money): Money = Money(amount.add(price.amount))
    operator fun plus(price: Money): Money = add(price)
    fun roundToScale(scale: Int): Money = Money(amount.setScale(scale, RoundingMode.HALF_UP))
    override fun toString() = amount.toString()


    /**
     * Compares by value, not scale, so 1.0 equals 1.00.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            null -> false
            !is Money -> false
            else -> this.amount.compareTo(other.amount) == 0
        }
    }

    // Scale is ignored so that amounts equal by compareTo hash alike
    override fun hashCode(): Int {
        return amount.stripTrailingZeros().hashCode()
    }

    companion object MoneyFactory {
        private val ZERO: Money = Money(BigDecimal.ZERO)
        fun zero() = ZERO
    }
}
