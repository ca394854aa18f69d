/*
 * Defines the reader listener that coordinates payments and the commands it sends back to a
 * reader: session and plain backend requests, a filled command with its context, or a failure
 * reason. The companion factory builds a PaymentCoordinator from the network factory, calendar
 * source, translations, events loop and profile stream.
 */
package mirivo.reader.session

import app.cardpayment.PaymentSession
import app.network.HttpClientFactory
import cardreader.Command
import cardreader.Command2
import cardreader.ReaderListener
import cardreader.Translations
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2
import ui.EventsLoop
import java.util.Calendar
import java.util.UUID
import state.observable.Observable

interface TransactionHandler : ReaderListener {

    sealed class TransactionEvent : Command2 {
        /**
         * Session and plain requests have identical fields and differ only in their class.
         */
        class SessionRequestEvent(
            val transactionId: UUID,
            val config: PaymentSession,
            val response: List<ByteArray>
        ) : TransactionEvent()

        class PlainRequestEvent(
            val transactionId: UUID,
            val config: PaymentSession,
            val response: List<ByteArray>
        ) : TransactionEvent()

        class CommandEvent(
            val command: Command.CommandBuilder,
            val context: String
        ) : TransactionEvent()

        class FailureEvent(val reason: FailureReason2) : TransactionEvent()
    }

    companion object HandlerFactory {
        fun create(
            networkModule: HttpClientFactory,
            calendarFactory: () -> Calendar,
            translations: Translations,
            eventsLoop: EventsLoop,
            profile: Observable<UserConfig?>
        ): TransactionHandler = PaymentCoordinator(networkModule, calendarFactory, translations, eventsLoop, profile)
    }
}
