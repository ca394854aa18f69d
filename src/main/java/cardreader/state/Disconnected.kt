/*
 * Command2 marker object with no fields; only its identity carries meaning.
 */
package cardreader.state

import cardreader.Command2

internal object Disconnected : Command2
