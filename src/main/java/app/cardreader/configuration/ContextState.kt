/*
 * Reader event asking for configuration within the given session context.
 */
package app.cardreader.configuration

import cardreader.ReaderEvent

interface ContextState : ReaderEvent.ReaderInfoUpdateEvent {
    val configurationContext: SessionContext
}
