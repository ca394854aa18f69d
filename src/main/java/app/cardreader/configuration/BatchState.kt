/*
 * Reader event carrying a command batch, the results collected so far and the backend context.
 */
package app.cardreader.configuration

import cardreader.Command
import cardreader.ReaderEvent

interface BatchState : ReaderEvent.ReaderInfoUpdateEvent {
    val commands: List<Command>
    val results: List<ByteArray>
    val context: String
}
