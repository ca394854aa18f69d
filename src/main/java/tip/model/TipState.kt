/*
 * Immutable holder of one tip snapshot: the amount plus the chosen button kind, screen, style and
 * option.
 */
package tip.model

class TipState(
    amount: Long,
    paymentMethod: ButtonKind,
    screen: TipScreen,
    style: TipStyle,
    option: TipOption
) {
    val amount = amount
    val paymentMethod = paymentMethod
    val screen = screen
    val style = style
    val option = option
}
