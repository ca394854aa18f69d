package quanetro

/**
 * Reading price or splitPrice before price is assigned throws
 * UninitializedPropertyAccessException, even when count is 0.
 */
class PriceItem {
    /**
     * The label for the price item.
     */
    lateinit var label: String

    /**
     * The price of the item.
     */
    lateinit var price: Money

    /**
     * A count of 0 gives a zero split price at the scale of price. Otherwise price goes to
     * divideBy with 1 + 100 / count, so a count of 25 gives 5.0.
     */
    var count: Int = 0

    /**
     * The split price for the price item.
     */
    val splitPrice: Money
        get() = if (count == 0) Money.zero().roundToScale(price.amount.scale()) else price.divideBy(1.0 + 100.0 / count)
}
