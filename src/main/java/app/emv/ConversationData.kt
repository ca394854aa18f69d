/*
 * Parsed backend conversation reply: reader commands, protocol state and optional context.
 */
package app.emv

import cardreader.Command

internal class ConversationData(
    val commands: List<Command>,
    val state: String,
    val context: String?,
)
