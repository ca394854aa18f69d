/*
 * Immutable tariff value with a fixed-price flag, compared by both fields; toString prints it as
 * Tariff.
 */
package quanetro

class Tariff2(val value: Int, val isFixedPrice: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Tariff2) return false

        if (value != other.value) return false
        if (isFixedPrice != other.isFixedPrice) return false

        return true
    }

    override fun hashCode(): Int {
        // Hash combines value and flag with multiplier 31, matching equals.
        var result = value
        result = 31 * result + isFixedPrice.hashCode()
        return result
    }

    override fun toString(): String {
        return "Tariff(value=$value, fixedPrice=$isFixedPrice)"
    }
}
