package gratuity

/**
 * How a tip is asked for on the reader. Each mode carries the minimum reader software version
 * ([value]) it needs; the percentage mode also carries its preset percentages. Modes compare by
 * value.
 */
sealed class GratuityMode {
    abstract val value: String

    /** The buyer enters the tip on top of the amount. */
    data class ExtraAmountMode(override val value: String) : GratuityMode()

    /** The buyer enters the new total, tip included. */
    data class TotalAmountMode(override val value: String) : GratuityMode()

    /** The buyer picks one of the preset percentages. */
    data class PercentageMode(val percentages: List<Int>, override val value: String) : GratuityMode()
}
