/*
 * Keeps observers of reader state keyed by tag. When a tag is lost, its entry is removed under the
 * registry's lock and then stopped outside it.
 */
package com.torlatro.sdk.feature.cardreader.payment

import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop

internal class ReaderStateObserverRegistry(private val eventsLoop: EventsLoop) : ReaderListener {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun onTagLost(tag: String) {
        val observer = synchronized(this) {
            observers.remove(tag)
        }
        observer?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
    }

    private class ReaderStateObserver {
        private lateinit var reader: CommandHandler
        private lateinit var stateObserver: Observer<ReaderEvent>

        fun stop() {
            // Detaches stateObserver from the reader's state. Both lateinit fields must be set
            // before this is called.
            reader.state.removeObserver(stateObserver)
        }
    }
}
