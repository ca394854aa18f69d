package readers

import cardreader.Command2

/**
 * Asks the reader to drop its connection; sent when a bonding attempt fails.
 */
object DisconnectAction : Command2 {
    override fun toString(): String = "Disconnect"
}
