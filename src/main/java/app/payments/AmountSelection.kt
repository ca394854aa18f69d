/*
 * Maps an amount to a tip option: none, custom, fixed percentages, round up, or a fixed or scaled
 * amount. The empty companion allows extension factories.
 */
package app.payments

interface AmountSelection {
    fun optionFor(amount: Long): Option

    companion object {}

    sealed class Option {
        object NoTip : Option()
        object CustomTip : Option()
        object TenPercent : Option()
        object FifteenPercent : Option()
        object TwentyPercent : Option()
        object RoundUp : Option()

        class FixedAmount(val amount: Long) : Option()
        class ScaledAmount(val amount: Long) : Option()
    }
}
