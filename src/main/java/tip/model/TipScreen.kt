/*
 * Sealed set of tip screens as singletons, each pairing a hexCode with a toString name. The known
 * screens run from 0 to 3 in declaration order.
 */
package tip.model

sealed class TipScreen(val hexCode: Int) {
    object PredefinedOptions : TipScreen(0) {
        override fun toString(): String {
            return "PredefinedOptions"
        }
    }

    object CustomAmount : TipScreen(1) {
        override fun toString(): String {
            return "CustomAmount"
        }
    }

    object TotalAmount : TipScreen(2) {
        override fun toString(): String {
            return "TotalAmount"
        }
    }

    object RequestTipping : TipScreen(3) {
        override fun toString(): String {
            return "RequestTipping"
        }
    }

    /**
     * UnknownScreen takes 255 and prints as Unknown.
     */
    object UnknownScreen : TipScreen(255) {
        override fun toString(): String {
            return "Unknown"
        }
    }
}
