/*
 * Defines the vocabulary of the card-reader payment store. ReaderEvent subclasses are the inputs,
 * and ReaderState sub-interfaces describe each step the payment screens render. States are
 * assembled from small holder interfaces (TransactionHolder, CardReaderInfoHolder, InfoHolder), so
 * a screen can read reader info and config from any step that has them, under several alias names.
 * Concrete step classes implement one ReaderState sub-interface plus, where relevant,
 * HasTransaction and the CancellableState marker. Because ReaderState and the holders are sealed,
 * every direct implementation must live in this module and package, and create is the single
 * factory.
 */
package payment.reader

import app.cardpayment.CardDetails
import app.cardpayment.EntryMode
import app.cardpayment.InstallmentOption
import app.cardpayment.PaymentConfig
import app.cardpayment.PublicName
import app.cardpayment.ReaderInfo
import app.cardpayment.SignatureStrokes
import app.mvi.StateIntentStore
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.payment.AmountError
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2
import com.torlatro.sdk.feature.cardreader.payment.InternalTippingConfiguration
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import gratuity.GratuityMode

interface ReaderStateMachine : StateIntentStore<ReaderStateMachine.ReaderState, ReaderStateMachine.ReaderEvent> {

    /**
     * Every event overrides toString with a fixed label, so constructor values such as amounts
     * never appear in logs.
     */
    sealed class ReaderEvent {

        /**
         * Carries the same four values that the Scheduling step holds.
         */
        internal class StartEvent(
            val amount: Long,
            val reference: TransactionReference,
            val tippingConfiguration: InternalTippingConfiguration,
            val features: Long,
        ) : ReaderEvent() {
            override fun toString(): String = "Start"
        }

        /**
         * The data-free events are singletons, so they compare by identity.
         */
        internal object StopEvent : ReaderEvent() {
            override fun toString(): String = "Stop"
        }

        internal class UploadSignatureEvent(val signature: SignatureStrokes) : ReaderEvent() {
            override fun toString(): String = "UploadSignature"
        }

        internal class SelectInstallmentEvent(val option: InstallmentOption) : ReaderEvent() {
            override fun toString(): String = "SelectInstallment"
        }

        internal object CancelEvent : ReaderEvent() {
            override fun toString(): String = "Cancel"
        }

        internal class SelectAppEvent(val app: Int) : ReaderEvent() {
            override fun toString(): String = "SelectApp"
        }

        /**
         * Bundles the gratuity amount with its mode and whether it came from a preset.
         */
        internal class SelectGratuityEvent(
            val gratuity: Long,
            val mode: GratuityMode,
            val isPreset: Boolean,
        ) : ReaderEvent() {
            override fun toString(): String = "SelectGratuity"
        }

        internal object CancelGratuityEvent : ReaderEvent() {
            override fun toString(): String = "CancelGratuity"
        }

        internal object ShowAvailableAccessibilityModesEvent : ReaderEvent() {
            override fun toString(): String = "ShowAvailableAccessibilityModes"
        }

        internal object HideAvailableAccessibilityModesEvent : ReaderEvent() {
            override fun toString(): String = "HideAvailableAccessibilityModes"
        }

        internal object HideAccessibilityModesEvent : ReaderEvent() {
            override fun toString(): String = "HideAvailableAccessibilityModes"
        }

        internal class SelectAccessibilityModeEvent(val mode: AccessibilityMode) : ReaderEvent() {
            override fun toString(): String = "SelectAccessibilityMode"
        }

        /**
         * Pairs the chosen mode with its configuration in one event.
         */
        internal class ConfigureAccessibilityModeEvent(val mode: AccessibilityMode, val config: AccessibilityConfiguration) : ReaderEvent() {
            override fun toString(): String = "ConfigureAccessibilityMode"
        }

        internal object CancelAccessibilityModeEvent : ReaderEvent() {
            override fun toString(): String = "CancelAccessibilityMode"
        }

        internal object CompleteFailedTransactionEvent : ReaderEvent() {
            override fun toString(): String = "CompleteFailedTransaction"
        }

        internal object CancelActiveTransactionsEvent : ReaderEvent() {
            override fun toString(): String = "CancelActiveTransactions"
        }
    }

    sealed interface ReaderState {
        /**
         * Sub-interfaces restate info and cardReaderInfo only to list them. The types match the
         * inherited ones, so implementers override each property once.
         */
        sealed interface PreparingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val supportedAccessibilityModes: List<AccessibilityMode>
            /**
             * These gratuity fields are non-null here, while AccessibilityModeSelection carries
             * its copies as nullable.
             */
            val mode: GratuityMode
            val maxPercentage: Int
            val allowCents: Boolean
        }

        /**
         * IdleState, SchedulingState and CancelingState add nothing to ReaderState, so their steps
         * carry no config or reader info.
         */
        sealed interface IdleState : ReaderState

        sealed interface LabeledState : ReaderState, TransactionHolder, InfoHolder {
            val label: String?
        }

        sealed interface ReaderReadingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val cardReaderInfo: ReaderInfo
        }

        sealed interface AuthorizingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val hasAccessibilityModes: Boolean
        }

        sealed interface RequireSignatureState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val cardInfo: CardDetails
            val merchantInfo: PublicName
        }

        sealed interface VerifyingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            /**
             * Together with digits, this lets a PIN screen decide whether entry may be skipped and
             * how many digits to expect.
             */
            val canSkipPinEntrance: Boolean
            val digits: Int
        }

        sealed interface CancellingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder
        sealed interface SchedulingState : ReaderState
        sealed interface CancelingState : ReaderState

        sealed interface CardEntryModeState : ReaderState, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val cardEntryMode: EntryMode

            /** The payment screens' name for cardEntryMode. */
            val entryMode: EntryMode get() = cardEntryMode
        }

        sealed interface ReaderSettlingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val cardReaderInfo: ReaderInfo
        }

        sealed interface ReaderReadyState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val isConfiguring: Boolean
        }

        sealed interface ReaderProcessingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val cardReaderInfo: ReaderInfo
            val error: AmountError
        }

        sealed interface ReaderUpdatingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val cardReaderInfo: ReaderInfo
            val progress: Int
        }

        sealed interface ReservingState : ReaderState, TransactionHolder, InfoHolder

        sealed interface ReaderBusyState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val cardReaderInfo: ReaderInfo
        }

        sealed interface ReaderBusySettlingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val cardReaderInfo: ReaderInfo
        }

        sealed interface AppSelectingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val cardReaderInfo: ReaderInfo
        }

        /**
         * The reader offers a list of payment apps (their names) to choose from.
         */
        sealed interface AppListState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val cardReaderInfo: ReaderInfo
            val apps: List<String>

            /** The app list screen's name for apps. */
            val appNames: List<String> get() = apps
        }

        /**
         * Exposes only TransactionHolder, so this step offers no config or reader info.
         */
        sealed interface BluetoothDisabledState : ReaderState, TransactionHolder

        sealed interface ReaderCheckingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val cardReaderInfo: ReaderInfo
        }

        sealed interface PendingState : ReaderState, CardReaderInfoHolder, InfoHolder
        /**
         * Declares its own cardReaderInfo without CardReaderInfoHolder, so the readerInfo alias is
         * not available here.
         */
        sealed interface CompletingState : ReaderState, TransactionHolder, InfoHolder {
            override val info: PaymentConfig
            val cardReaderInfo: ReaderInfo
        }
        sealed interface WaitingState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder
        sealed interface ReaderTransactionState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder
        sealed interface MessagesState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val messages: List<String>
        }
        sealed interface ReaderFlagState : ReaderState, CardReaderInfoHolder, InfoHolder {
            val flag: Boolean
        }
        sealed interface AccessibilityModeSelectionState : ReaderState, CardReaderInfoHolder, InfoHolder {
            val supportedAccessibilityModes: List<AccessibilityMode>
        }
        sealed interface TippingDecisionState : ReaderState, CardReaderInfoHolder, InfoHolder
        sealed interface AccessibilityModesState : ReaderState, CardReaderInfoHolder, InfoHolder {
            val accessibilityMode: AccessibilityMode
            val configurations: List<AccessibilityConfiguration>
        }
        /**
         * Mirrors CardEntryModeState, including the entryMode alias, for the authorizing step.
         */
        sealed interface AuthorizingStateBase : ReaderState, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val cardEntryMode: EntryMode

            /** The payment screens' name for cardEntryMode. */
            val entryMode: EntryMode get() = cardEntryMode
        }
        sealed interface TransactionState : ReaderState, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
        }
        sealed interface ResultPayloadState : ReaderState, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val cardEntryMode: EntryMode
            val message: String
            val result: Transaction.ResultPayload
        }

        /**
         * Implements no holder, so an error screen gets only the reason and an optional connection
         * type.
         */
        sealed interface ResultState : ReaderState {
            val reason: FailureReason2
            val readerConnectionType: String?

            /** The error screen's name for reason. */
            val failureReason: FailureReason2 get() = reason
        }

        /**
         * The finished payment: holds the result payload and how the reader was connected, not the
         * transaction.
         */
        sealed interface CompletionState : ReaderState, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val result: Transaction.ResultPayload
            val readerConnectionType: String?
            val cardEntryMode: EntryMode
        }

        /**
         * A wrong PIN was entered; isLastAttempt tells whether one try is left.
         */
        sealed interface TipCheckState : ReaderState, TransactionHolder, CardReaderInfoHolder, InfoHolder {
            override val info: PaymentConfig
            override val cardReaderInfo: ReaderInfo
            val isLastAttempt: Boolean
        }

        sealed interface SelectingInstallmentState : ReaderState, TransactionHolder, InfoHolder {
            override val info: PaymentConfig
            val options: List<InstallmentOption>
        }
    }

    /**
     * Each call wraps the given PaymentFeature in a new PaymentViewModelImpl.
     */
    companion object {
        fun create(transactionsManager: PaymentFeature): ReaderStateMachine = PaymentViewModelImpl(transactionsManager)
    }

    /**
     * TransactionHolder is an empty sealed marker; the transaction itself comes through
     * HasTransaction on the concrete steps.
     */
    sealed interface TransactionHolder

    /**
     * Marks the steps a payment can still be cancelled from. A cancel in any other step, such as
     * authorizing online or showing the result, is ignored.
     */
    interface CancellableState

    /**
     * readerInfo is a computed getter that reads cardReaderInfo on every access, so implementers
     * override only cardReaderInfo.
     */
    sealed interface CardReaderInfoHolder {
        val cardReaderInfo: ReaderInfo

        /**
         * The same reader info under the name the payment screens read.
         */
        val readerInfo: ReaderInfo get() = cardReaderInfo
    }

    /**
     * paymentConfig and transactionInfo are the payment screens' names for info.
     */
    sealed interface InfoHolder {
        /**
         * All three names return this same object, so only info needs overriding.
         */
        val info: PaymentConfig
        val paymentConfig: PaymentConfig get() = info
        val transactionInfo: PaymentConfig get() = info
    }
}
