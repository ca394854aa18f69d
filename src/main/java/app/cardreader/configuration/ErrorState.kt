/*
 * Reader event reporting a configuration failure along with its error reason.
 */
package app.cardreader.configuration

import cardreader.ReaderEvent

interface ErrorState : ReaderEvent.ReaderInfoUpdateEvent {
    val error: ConfigurationError
}
