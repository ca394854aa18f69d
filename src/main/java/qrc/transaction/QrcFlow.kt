package qrc.transaction

import com.torlatro.sdk.feature.qrc.model.QrcPayment

/**
 * QRC Flow component for QR code payments
 */
public interface QrcFlow {
    /**
     * Cancel the current QRC payment session
     */
    public fun cancel()

    /**
     * Information about the current checkout/payment
     */
    public val paymentInfo: QrcCheckoutInfo

    /**
     * Represents the current status of the QRC flow
     */
    public sealed class Status(private val label: String) {
        /**
         * Initial state before session creation
         */
        public object Initial : Status("Initial")

        /**
         * Fetching QR session (connecting to backend, setting up socket)
         */
        public object Starting : Status("Starting")

        /**
         * QR session established - ready to display QR code to payer
         * @param payload The payload that gets encoded into QR code
         */
        public class QrCodePayload(public val payload: String) : Status("QrCodePayload")

        /**
         * Payer has scanned the QR code
         */
        public object Scanned : Status("Scanned")

        /**
         * Payment is being authorized
         */
        public object Authorizing : Status("Authorizing")

        /**
         * Payment completed successfully
         * @param payment The completed payment details
         */
        public class Completed(public val payment: QrcPayment) : Status("Completed")

        /**
         * Payment flow failed or was cancelled
         * @param reason The reason for failure
         */
        public class Failed(public val reason: CancelReason) : Status("Failed")

        /**
         * Prints only the fixed label. QrCodePayload, Completed and Failed never include their
         * payload, payment or reason, so logging a Status does not expose them.
         */
        override fun toString(): String = label
    }
}
