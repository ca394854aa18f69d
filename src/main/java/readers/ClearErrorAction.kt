package readers

import cardreader.Command2

/**
 * Asks the reader to clear the error it shows; sent when a pairing or bonding attempt ends.
 */
object ClearErrorAction : Command2 {
    override fun toString(): String = "ClearError"
}
