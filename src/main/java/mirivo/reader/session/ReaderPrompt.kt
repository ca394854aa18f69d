package mirivo.reader.session

import app.cardpayment.PaymentConfig
import cardreader.Command2
import cardreader.ReaderListener
import ui.EventsLoop

/**
 * Each PromptStep maps to one CardPrompt in ReaderEntry.sendPrompt.
 */
interface ReaderPrompt : ReaderListener {
    enum class PromptStep {
        InsertCard,
        UseAnotherCard,
        OnDeviceCVMRequired
    }

    sealed class PromptAction : Command2 {
        /**
         * toString prints only the action name, not the payment config.
         */
        class ContinueTransaction(val transaction: PaymentConfig) : PromptAction() {
            override fun toString(): String = "ContinueTransaction"
        }
    }

    companion object Factory : (EventsLoop) -> ReaderPrompt {
        override fun invoke(eventsLoop: EventsLoop): ReaderPrompt = ReaderRegistry2(eventsLoop)
    }
}
