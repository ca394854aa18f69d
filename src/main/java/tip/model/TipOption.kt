/*
 * Sealed set of tip option singletons with hexCode values, in which Option1 to Option3 map to 0 to
 * 2.
 */
package tip.model

sealed class TipOption(val hexCode: Int) {
    /**
     * NotSelected is declared first but takes 255, and its toString returns NotSelect rather than
     * the object name.
     */
    object NotSelected : TipOption(255) {
        override fun toString(): String {
            return "NotSelect"
        }
    }

    object Option1 : TipOption(0) {
        override fun toString(): String {
            return "Option1"
        }
    }

    object Option2 : TipOption(1) {
        override fun toString(): String {
            return "Option2"
        }
    }

    object Option3 : TipOption(2) {
        override fun toString(): String {
            return "Option3"
        }
    }
}
