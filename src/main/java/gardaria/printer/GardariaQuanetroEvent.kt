/*
 * Wraps a message payload together with its managed flag.
 */
package gardaria.printer

import app.protocol.CommandException as GardariaMessage

data class GardariaQuanetroEvent<T : GardariaMessage>(val messageData: T, val managed: Boolean)
