package mirivo.reader.session

import cardreader.Command
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

internal interface ReaderDataState : PaymentStep {
    /**
     * descriptors.size counts answered commands and selects the next command.
     */
    interface ResponseState : ReaderDataState {
        val commands: List<Command>
        val descriptors: List<ByteArray>
    }
}
