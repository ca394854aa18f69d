/*
 * Unsigned number parsed from a decimal string; non-numeric text makes toLong throw
 * NumberFormatException.
 */
package app.protocol

class Bit(data: String) : UnsignedNumber(data.toLong()) {
    companion object {
        private val ZERO = Bit("0")
        private val ONE = Bit("1")
    }
}
