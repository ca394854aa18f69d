/*
 * Holds the responses of one queued batch, in the order the channel returned them.
 */
package gardaria.quanetro

import app.protocol.CommandException

class ResponseBatch(val responses: List<CommandException>)
