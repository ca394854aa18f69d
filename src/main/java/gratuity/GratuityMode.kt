package gratuity

/**
 * How a tip is asked for on the reader. Each mode carries the minimum reader software version
 * ([value]) it needs; the percentage mode also carries its preset percentages. Modes compare by
 * value.
 */
sealed class GratuityMode {
    abstract val value: String

    /** The kind of mode, the same for every mode of one kind: 1 extra amount, 2 total, 3 percentage. */
    val id: Int
        get() = when (this) {
            is ExtraAmountMode -> 1
            is TotalAmountMode -> 2
            is PercentageMode -> 3
        }

    /** The buyer enters the tip on top of the amount. */
    data class ExtraAmountMode(override val value: String) : GratuityMode()

    /** The buyer enters the new total, tip included. */
    data class TotalAmountMode(override val value: String) : GratuityMode()

    /** The buyer picks one of the preset percentages. */
    data class PercentageMode(val percentages: List<Int>, override val value: String) : GratuityMode()
}
