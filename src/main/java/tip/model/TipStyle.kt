/*
 * Sealed set of tip style singletons, in which Total, Extra and Percent take hexCode 0 to 2 in
 * declaration order.
 */
package tip.model

sealed class TipStyle(val hexCode: Int) {
    object Total : TipStyle(0) {
        override fun toString(): String {
            return "Total"
        }
    }

    object Extra : TipStyle(1) {
        override fun toString(): String {
            return "Extra"
        }
    }

    object Percent : TipStyle(2) {
        override fun toString(): String {
            return "Percent"
        }
    }

    /**
     * UnknownStyle takes 255 and prints as Unknown.
     */
    object UnknownStyle : TipStyle(255) {
        override fun toString(): String {
            return "Unknown"
        }
    }
}
