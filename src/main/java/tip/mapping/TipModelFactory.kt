package tip.mapping

import tip.model.ButtonKind
import tip.model.TipEvent
import tip.model.TipLimitError
import tip.model.TipOption
import tip.model.TipScreen
import tip.model.TipStyle

/**
 * Turns the one-byte codes of the reader's tipping fields into the tip models. Each model carries
 * its own code (hexCode); a byte no model carries gives that model's unknown value.
 */
internal object TipModelFactory {

    private fun Byte.code(): Int = toInt() and 0xFF

    fun limitOf(code: Byte): TipLimitError =
        listOf(TipLimitError.TooHigh, TipLimitError.TooLow)
            .firstOrNull { it.hexCode == code.code() } ?: TipLimitError.UnknownLimit

    fun styleOf(code: Byte): TipStyle =
        listOf(TipStyle.Total, TipStyle.Extra, TipStyle.Percent)
            .firstOrNull { it.hexCode == code.code() } ?: TipStyle.UnknownStyle

    fun buttonOf(code: Byte): ButtonKind =
        listOf(ButtonKind.OnReaderButton, ButtonKind.PositiveButton, ButtonKind.NegativeButton, ButtonKind.Timeout)
            .firstOrNull { it.hexCode == code.code() } ?: ButtonKind.UnknownButton

    fun screenOf(code: Byte): TipScreen =
        listOf(TipScreen.PredefinedOptions, TipScreen.CustomAmount, TipScreen.TotalAmount, TipScreen.RequestTipping)
            .firstOrNull { it.hexCode == code.code() } ?: TipScreen.UnknownScreen

    fun optionOf(code: Byte): TipOption =
        listOf(TipOption.Option1, TipOption.Option2, TipOption.Option3)
            .firstOrNull { it.hexCode == code.code() } ?: TipOption.NotSelected

    /**
     * The status byte names the event, numbered like the other tip codes in the order TipEvent
     * declares its events (0 custom tip clicked ... 6 add tip clicked); the other fields fill the
     * event's values. 0xFF, sent when no status field arrived, and any other code give
     * UnknownEvent.
     */
    fun eventOf(
        status: Byte,
        limit: TipLimitError,
        style: TipStyle,
        button: ButtonKind,
        screen: TipScreen,
    ): TipEvent = when (status.code()) {
        0 -> TipEvent.CustomTipClicked
        1 -> TipEvent.ExtraAmountStyleChanged(style)
        2 -> TipEvent.AmountError(limit, style)
        3 -> TipEvent.TipCleared(screen, style)
        4 -> TipEvent.GoBackClicked(screen, style)
        5 -> TipEvent.PayWithError(limit, style)
        6 -> TipEvent.AddTipClicked(button)
        else -> TipEvent.UnknownEvent
    }
}
