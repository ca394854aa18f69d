package mirivo.reader.session

import cardreader.Command
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep

internal interface DescriptorsFetch : PaymentStep {
    /**
     * results.size counts answered commands and selects the next command.
     */
    interface ResponseState : DescriptorsFetch {
        val commands: List<Command>
        val results: List<ByteArray>
    }
}
