/*
 * Declares the contract that reader and payment screens report through: a caller builds a
 * ReaderEvent subtype that carries its context and passes it to track. The companion factory
 * always returns the analytics-backed implementation, and ReaderEvent is sealed, so that
 * implementation's when must handle every subtype declared here.
 */
package app.tracking

import analytics2.AnalyticsTracker
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import asn1.CardReaderState
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.pairing.DirectPairData

interface ReaderEventTracker {
    companion object ReaderEventTrackerFactory {
        /**
         * Builds a new tracker on each call. That implementation holds only the given analytics
         * instance, so creating a new one or sharing one behaves the same.
         */
        fun create(analytics: AnalyticsTracker): ReaderEventTracker = AnalyticsReaderEventTracker(analytics)
    }

    /**
     * The shown implementation turns each call into exactly one analytics record built from the
     * event's properties.
     */
    fun track(event: ReaderEvent)

    /**
     * Object subtypes stand for events with no context, while class subtypes carry the values that
     * end up in the payload, such as reader states, payment configs or reader models.
     */
    sealed class ReaderEvent {
        // Wizard Events
        object ClickedBuyReaderInWizard : ReaderEvent()

        // Settings Events
        class ViewedReaderList(val states: List<CardReaderState>) : ReaderEvent()
        // The state supplies readerType, serialNumber and connectionState to the payload.
        class ViewedReaderDetails(val state: CardReaderState) : ReaderEvent()
        class ViewedForgetPopup(val state: CardReaderState) : ReaderEvent()
        class ClickedForgetReader(val state: CardReaderState) : ReaderEvent()

        // Payment Events
        class ErasedSignature(val info: PaymentConfig, val readerInfo: ReaderInfo) : ReaderEvent()

        // Help Events
        object ClickedBuyReaderInHelp : ReaderEvent()
        object ClickedContactSupport : ReaderEvent()

        // Transaction Events
        class PinCancelledInApp(val info: PaymentConfig) : ReaderEvent()

        // Direct-pair events carry DirectPairData, whose type name and base model identifier are
        // reported.
        class ViewedDirectPairPoweredOff(val directPairData: DirectPairData) : ReaderEvent()
        class ViewedReaderAlreadyConnected(val directPairData: DirectPairData) : ReaderEvent()
        class ClickedConnectNewReader(val directPairData: DirectPairData) : ReaderEvent()
        class ClickedKeepCurrentReader(val directPairData: DirectPairData) : ReaderEvent()

        class ViewedTipping(val isTippingOn: Boolean, val readerModel: ReaderModel) :
            ReaderEvent()

        class RefundTippingActivated(val isRefundTippingOn: Boolean, val readerModel: ReaderModel) :
            ReaderEvent()

        class ClickedReadMore(val isTippingOn: Boolean, val readerModel: ReaderModel) :
            ReaderEvent()

        // value is nullable: a null value is omitted from the payload, while optionNumber and
        // errorType are always sent.
        class FailedEditTipValidation(
            val optionNumber: Int,
            val errorType: String,
            val value: Int?,
            val readerModel: ReaderModel
        ) : ReaderEvent()

        class ViewedCustomTip(val readerModel: ReaderModel) :
            ReaderEvent()

        class ViewedPredefinedTip(val readerModel: ReaderModel) :
            ReaderEvent()

        class ClickedEditPredefinedTipOptions(val readerModel: ReaderModel) :
            ReaderEvent()

        class ClickedSelectedStyle(val style: String, val readerModel: ReaderModel) :
            ReaderEvent()
    }
}
