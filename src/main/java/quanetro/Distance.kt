package quanetro

/**
 * A distance the meter measured, in [meters].
 */
data class Distance(val meters: Double) {
    val kilometers: Double
        get() = meters / 1000.0

    override fun toString(): String = "$meters m"

    companion object {
        @JvmField
        val zero = Distance(0.0)
    }
}
