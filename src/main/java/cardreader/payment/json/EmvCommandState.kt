/*
 * Bundles protocol state, decoded reader commands and conversation context; state is private.
 */
package cardreader.payment.json

import cardreader.Command

internal class EmvCommandState(
    private val state: String,
    val commands: List<Command>,
    val context: String
)
