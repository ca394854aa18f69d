package readers

import cardreader.Command2

/**
 * Asks the reader to try its connection again; sent when a bonding attempt starts connecting.
 */
object RetryAction : Command2 {
    override fun toString(): String = "Retry"
}
