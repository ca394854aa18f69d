/*
 * Carries one Key with a CharsetArg byte count of one and passes "XKE" to CommandException.
 */
package app.messages

import app.protocol.CommandException
import app.protocol.Key
import gardaria.printer.CharsetArg

class KeyRecord(@CharsetArg(bytes = 1) internal val key: Key) : CommandException("XKE") {

    companion object
}
