/*
 * Declares the reader listener that answers reader prompts, the ContinueTransaction command it
 * sends back with an updated PaymentConfig, and a factory that builds ReaderRegistry2 from an
 * EventsLoop.
 */
package mirivo.reader.session

import app.cardpayment.PaymentConfig
import cardreader.Command2
import cardreader.ReaderListener
import ui.EventsLoop

interface ReaderPrompt : ReaderListener {
    sealed class PromptAction : Command2 {
        class ContinueTransaction(val transaction: PaymentConfig) : PromptAction() {
            override fun toString(): String = "ContinueTransaction"
        }
    }

    companion object Factory : (EventsLoop) -> ReaderPrompt {
        override fun invoke(eventsLoop: EventsLoop): ReaderPrompt = ReaderRegistry2(eventsLoop)
    }
}
