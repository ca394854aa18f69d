/*
 * Sealed set of tip events. Events without data are singletons, while the others are classes
 * holding the screen, style, limit error or button kind involved. toString renders every event as
 * Name[field, ...].
 */
package tip.model

sealed interface TipEvent {
    object CustomTipClicked : TipEvent {
        override fun toString(): String {
            return "CustomTipClicked"
        }
    }

    /**
     * These classes define no equals, so two events built from the same fields are separate
     * instances that compare only by identity.
     */
    class ExtraAmountStyleChanged(style: TipStyle) : TipEvent {
        val style = style;

        override fun toString(): String {
            // For example, ExtraAmountStyleChanged(TipStyle.Percent) prints as
            // ExtraAmountStyleChanged[Percent].
            return "ExtraAmountStyleChanged[" + style + "]"
        }
    }

    class AmountError(error: TipLimitError, style: TipStyle) : TipEvent {
        val error = error
        val style = style

        override fun toString(): String {
            // AmountError(TooHigh, Extra) prints as AmountError[TooHigh, Extra]; PayWithError
            // holds and prints the same pair of fields.
            return "AmountError[" + error + ", " + style + "]"
        }
    }

    class TipCleared(screen: TipScreen, style: TipStyle) : TipEvent {
        val screen = screen
        val style = style

        override fun toString(): String {
            return "TipCleared[" + screen + ", " + style + "]"
        }
    }

    class GoBackClicked(screen: TipScreen, style: TipStyle) : TipEvent {
        val screen = screen
        val style = style

        override fun toString(): String {
            return "GoBackClicked[" + screen + ", " + style + "]"
        }
    }

    class PayWithError(error: TipLimitError, style: TipStyle) : TipEvent {
        val error = error
        val style = style

        override fun toString(): String {
            return "PayWithError[" + error + ", " + style + "]"
        }
    }

    class AddTipClicked(method: ButtonKind) : TipEvent {
        val method = method

        override fun toString(): String {
            return "AddTipClicked[" + method + "]"
        }
    }

    /**
     * Prints as Unknown, the same text as the unknown entries of the other tip types, so a log
     * line alone cannot tell them apart.
     */
    object UnknownEvent : TipEvent {
        override fun toString(): String {
            return "Unknown"
        }
    }
}
