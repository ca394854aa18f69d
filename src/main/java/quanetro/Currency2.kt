/*
 * Enum of currencies and display symbols; each constant's init rejects any symbol longer than two
 * characters.
 */
package quanetro

enum class Currency2(val symbol: String) {
    SWEDEN("kr")
    ;
    companion object {
        private val DEFAULT = SWEDEN
    }
    init {
        if (symbol.length > 2) {
            throw IllegalArgumentException("Currency symbol is not allowed to be larger than 2")
        }
    }

}
