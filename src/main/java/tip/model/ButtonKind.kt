/*
 * Sealed set of button kinds. Each kind is a singleton carrying a numeric hexCode and a fixed
 * toString name.
 */
package tip.model

sealed class ButtonKind(val hexCode: Int) {
    object OnReaderButton : ButtonKind(0) {
        override fun toString(): String {
            return "OnReaderButton"
        }
    }

    object PositiveButton : ButtonKind(1) {
        override fun toString(): String {
            return "PositiveButton"
        }
    }

    object NegativeButton : ButtonKind(2) {
        override fun toString(): String {
            return "NegativeButton"
        }
    }

    object Timeout : ButtonKind(3) {
        override fun toString(): String {
            return "Timeout"
        }
    }

    /**
     * UnknownButton uses 255, outside the 0 to 3 range of the other kinds, and prints as Unknown
     * rather than its object name.
     */
    object UnknownButton : ButtonKind(255) {
        override fun toString(): String {
            return "Unknown"
        }
    }
}
