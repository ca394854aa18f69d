/*
 * Reader event carrying command results and the backend context, tied to the configuration session
 * they belong to.
 */
package app.cardreader.configuration

import cardreader.ReaderEvent

interface CommandState : ReaderEvent.ReaderInfoUpdateEvent {
    val results: List<ByteArray>
    val context: String
    val configurationContext: SessionContext
}
