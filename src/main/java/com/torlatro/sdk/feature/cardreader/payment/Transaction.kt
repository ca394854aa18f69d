/*
 * Models one card-reader payment as a state machine: callers steer it only through perform and
 * follow it only through the state observable. Each input is a TransactionAction, covering user
 * choices (reader, gratuity, installment, payment app, signature, accessibility), reader and
 * Bluetooth events, and the arrival or absence of payment configuration. Each outcome is an
 * immutable TransactionState whose fields show what is known at that point: the caller's
 * PaymentParams early on, then the loaded PaymentConfig with the reader's ReaderInfo and
 * CommandHandler, and PaymentParams again in the failure states. Both hierarchies are sealed, so a
 * when expression over them must name every case. The companion factory builds a
 * CardPaymentTransaction from its arguments plus the clock from Services and the store factory
 * from PaymentFeature.
 */
package com.torlatro.sdk.feature.cardreader.payment

import android.os.Parcelable
import app.cardpayment.ApprovedPayload
import app.cardpayment.CardDetails
import app.cardpayment.EntryMode
import app.cardpayment.InstallmentOption
import app.cardpayment.NamedItem
import app.cardpayment.PaymentConfig
import app.cardpayment.PublicName
import app.cardpayment.ReaderInfo
import app.cardpayment.ReaderSnapshot
import app.cardpayment.SignatureStrokes
import gratuity.GratuityMode
import app.status.ReaderErrorCode
import app.payment.config.TippingStore as PaymentConfigStore
import app.payment.config.PaymentConfig as PaymentSettings
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import cardreader.BluetoothController
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.Translations
import device.Services
import state.observable.Observable
import java.util.UUID

/**
 * create returns this interface type, so callers see only id, reference, state and perform, not
 * the implementing class.
 */
interface Transaction {

    /**
     * Supplied by the caller of create and forwarded unchanged to the implementation.
     */
    val id: UUID
    /**
     * Also forwarded unchanged by create. ResultPayload carries a nullable value of the same type.
     */
    val reference: TransactionReference

    /**
     * Every state class exposes only val properties, so a change of state shows up as a different
     * state object rather than a mutated one.
     */
    val state: Observable<TransactionState>
    /**
     * This is the single entry point for every input. The contract does not say which actions each
     * state accepts; that is left to the implementation.
     */
    fun perform(action: TransactionAction)

    /**
     * Each toString returns a short label, and only some labels add data in brackets. For example,
     * AvailableReadersAction with three snapshots prints "AvailableReaders [3]". SelectGratuity,
     * UploadSignature, SelectPaymentsApp and the accessibility actions print their name only, with
     * no amount, strokes, index or mode.
     */
    sealed class TransactionAction {
        // PaymentParams is also what BluetoothDisabledState, LoadingPaymentInfoState and both
        // failure states hold.
        class StartAction(val info: PaymentParams) : TransactionAction() {
            override fun toString(): String = "Start"
        }

        // PaymentSettings is an import alias of app.payment.config.PaymentConfig. That type is
        // distinct from the app.cardpayment.PaymentConfig held by the later states, so check which
        // import a change touches.
        class PaymentInfoAction(val config: PaymentSettings) : TransactionAction() {
            override fun toString(): String = "PaymentInfo"
        }

        // Reports that no payment configuration is available, as opposed to PaymentInfoAction,
        // which delivers one.
        object NoPaymentConfigAction : TransactionAction() {
            override fun toString(): String = "NoPaymentConfig"
        }

        // toString prints only the list size, so an empty list gives "AvailableReaders [0]".
        class AvailableReadersAction(val readers: List<ReaderSnapshot>) : TransactionAction() {
            override fun toString(): String = "AvailableReaders [${readers.size}]"
        }

        // Unlike most actions, the payload is printed in full: the whole uri appears in the label.
        class DirectPairAction(val uri: String) : TransactionAction() {
            override fun toString(): String = "DirectPair [$uri]"
        }

        // As an object, this action has a single shared instance and carries no data, like the
        // other object actions here.
        object NotAuthenticatedAction : TransactionAction() {
            override fun toString(): String = "NotAuthenticated"
        }

        // toString reads option.cardType and option.installments, so an option of card type X with
        // 6 installments prints "SelectInstallment [X, 6]".
        class SelectInstallmentAction(val option: InstallmentOption) : TransactionAction() {
            override fun toString(): String = "SelectInstallment [${option.cardType}, ${option.installments}]"
        }

        // Identifies the reader by a String tag. The excludedReaders sets in the states are String
        // sets too.
        class SelectReaderAction(val tag: String) : TransactionAction() {
            override fun toString(): String = "SelectReader [$tag]"
        }

        // gratuity and isFromPreset reappear in SelectingGratuityState, where gratuity becomes
        // nullable.
        class SelectGratuityAction(
            val gratuity: Long,
            val mode: GratuityMode,
            val isFromPreset: Boolean
        ) : TransactionAction() {
            override fun toString(): String = "SelectGratuity"
        }

        object CancelGratuityAction : TransactionAction() {
            override fun toString(): String = "CancelGratuity"
        }

        // The same SignatureStrokes type is held by UploadingSignatureState.
        class UploadSignatureAction(val signature: SignatureStrokes) : TransactionAction() {
            override fun toString(): String = "UploadSignature"
        }

        // The label embeds the ReaderEvent's own toString, so it is only as informative as that
        // class makes it.
        class UpdateReaderStateAction(val state: ReaderEvent) : TransactionAction() {
            override fun toString(): String = "UpdateReaderState [$state]"
        }

        // Carries no data. BluetoothDisabledState holds the ReaderInfo and PaymentParams this
        // action does not supply.
        object BluetoothDisabledAction : TransactionAction() {
            override fun toString(): String = "BluetoothDisabled"
        }

        object ReaderConnectionAvailableAction : TransactionAction() {
            override fun toString(): String = "ReaderConnectionAvailable"
        }

        // Carries only an Int position, not the NamedItem itself. The receiver must map it onto a
        // list it already holds, such as PaymentAppListState.apps.
        class SelectPaymentsAppAction(val appIndex: Int) : TransactionAction() {
            override fun toString(): String = "SelectPaymentsApp"
        }

        // The AccessibilityMode values on offer appear in WaitingForGratuityState and
        // PresentCardState as availableAccessibilityModes.
        class SelectAccessibilityModeAction(val mode: AccessibilityMode) : TransactionAction() {
            override fun toString(): String = "SelectAccessibilityMode"
        }

        // Carries a single AccessibilityConfiguration, while AccessibilityConfiguredState lists
        // several.
        class ConfigureAccessibilityModeAction(val configuration: AccessibilityConfiguration) : TransactionAction() {
            override fun toString(): String = "ConfigureAccessibilityMode"
        }

        object CancelAccessibilityConfigurationAction : TransactionAction() {
            override fun toString(): String = "CancelAccessibilityConfiguration"
        }

        // A general cancel with no payload, separate from the gratuity and accessibility cancels
        // above.
        object CancelAction : TransactionAction() {
            override fun toString(): String = "Cancel"
        }

        // Pairs by name with CompletingFailedTransactionState, which needs a non-null reader and
        // readerInfo.
        object CompleteFailedTransactionAction : TransactionAction() {
            override fun toString(): String = "CompleteFailedTransaction"
        }
    }

    /**
     * Fields mark the stages. excludedReaders exists only from LoadingReadersState through
     * WaitingReaderTurnedOnState. A non-null CommandHandler exists from ReservingReaderState
     * onward, except in FailedState where it is nullable. cardEntryMode appears from
     * CardPresentedState through CompletedState, except in CancelingState.
     */
    sealed class TransactionState {

        /**
         * The only state with no data. It needs neither params nor config.
         */
        object InitialState : TransactionState() {
            override fun toString(): String = "Initial"
        }

        /**
         * Holds ReaderInfo and PaymentParams but no CommandHandler or PaymentConfig.
         */
        class BluetoothDisabledState(
            val readerInfo: ReaderInfo,
            val info: PaymentParams
        ) : TransactionState() {
            override fun toString(): String = "BluetoothDisabled"
        }

        /**
         * directPairUri defaults to null. LoadingReadersState and NoReaderAvailableState have the
         * same field, but SelectReaderState does not, so the value cannot travel past reader
         * selection.
         */
        class LoadingPaymentInfoState(
            val info: PaymentParams,
            val directPairUri: String? = null
        ) : TransactionState() {
            override fun toString(): String = "LoadingPaymentInfo"
        }

        /**
         * The first state built on app.cardpayment.PaymentConfig rather than PaymentParams.
         */
        class LoadingReadersState(
            val info: PaymentConfig,
            val excludedReaders: Set<String>,
            val directPairUri: String? = null
        ) : TransactionState() {
            override fun toString(): String = "LoadingReaders"
        }

        /**
         * Has the same fields as LoadingReadersState; only the class and its label differ.
         */
        class NoReaderAvailableState(
            val info: PaymentConfig,
            val excludedReaders: Set<String>,
            val directPairUri: String? = null
        ) : TransactionState() {
            override fun toString(): String = "NoReaderAvailable"
        }

        class SelectReaderState(
            val info: PaymentConfig,
            val readers: List<ReaderSnapshot>,
            val excludedReaders: Set<String>
        ) : TransactionState() {
            override fun toString(): String = "SelectReader"
        }

        /**
         * The first state holding a CommandHandler. Every later state except FailedState requires
         * one.
         */
        class ReservingReaderState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val excludedReaders: Set<String>,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "ReservingReader"
        }

        /**
         * timeoutAt is an absolute Long value, not a duration. configuring defaults to false, so a
         * constructor call that omits it gets false.
         */
        class WaitingReaderConnectedState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val excludedReaders: Set<String>,
            val timeoutAt: Long,
            val reader: CommandHandler,
            val configuring: Boolean = false
        ) : TransactionState() {
            override fun toString(): String = "WaitingReaderConnected"
        }

        /**
         * Holds the same timeoutAt field as WaitingReaderConnectedState, but has no configuring
         * flag.
         */
        class WaitingReaderTurnedOnState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val excludedReaders: Set<String>,
            val timeoutAt: Long,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "WaitingReaderTurnedOn"
        }

        /**
         * excludedReaders is dropped from here on, so later states cannot pass it back to reader
         * selection.
         */
        class WakingUpReaderState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "WakingUpReader"
        }

        /**
         * progress is a Double printed as is; for example, 0.5 gives "ReaderUpdating [0.5]".
         */
        class ReaderUpdatingState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val progress: Double,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "ReaderUpdating [$progress]"
        }

        /**
         * The ReaderErrorCode is embedded in the label through its own toString.
         */
        class UpdateFailedState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val error: ReaderErrorCode,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "UpdateFailed [$error]"
        }

        class ReaderRebootingState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "ReaderRebooting"
        }

        class PreparingState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "Preparing"
        }

        /**
         * Carries the gratuity limits maxPercentage and allowCents alongside the mode. The
         * accessibility modes offered here are also on PresentCardState.
         */
        class WaitingForGratuityState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val mode: GratuityMode,
            val maxPercentage: Int,
            val allowCents: Boolean,
            val reader: CommandHandler,
            val availableAccessibilityModes: List<AccessibilityMode>
        ) : TransactionState() {
            override fun toString(): String = "WaitingForGratuity"
        }

        /**
         * gratuity is nullable here, although SelectGratuityAction always supplies a Long.
         */
        class SelectingGratuityState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val mode: GratuityMode,
            val gratuity: Long?,
            val isFromPreset: Boolean,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "SelectingGratuity"
        }

        /**
         * Keeps the mode, so the gratuity can be asked for again, and adds the AmountError
         * describing the rejected value.
         */
        class WrongGratuityValueState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val mode: GratuityMode,
            val error: AmountError,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "WrongGratuityValue"
        }

        class GratuityNotSupportedState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val mode: GratuityMode,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "GratuityNotSupported"
        }

        class CancelingGratuityState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "CancelingGratuity"
        }

        /**
         * Holds every offered option, while SelectingInstallmentState keeps only the chosen one.
         */
        class SelectInstallmentState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val options: List<InstallmentOption>,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "SelectInstallment"
        }

        class SelectingInstallmentState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val option: InstallmentOption,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "SelectingInstallment"
        }

        class InitializingState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "Initializing"
        }

        class PresentCardState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val availableAccessibilityModes: List<AccessibilityMode>,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "PresentCard"
        }

        class PreparingAccessibilityConfigurationState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val accessibilityMode: AccessibilityMode,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "PreparingAccessibilityConfiguration"
        }

        /**
         * Holds a list of configurations for the chosen mode, whereas
         * AccessibilityConfigurationState holds a single one.
         */
        class AccessibilityConfiguredState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val accessibilityMode: AccessibilityMode,
            val configuration: List<AccessibilityConfiguration>,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "AccessibilityConfiguration"
        }

        class AccessibilityConfigurationState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val accessibilityMode: AccessibilityMode,
            val accessibilityConfiguration: AccessibilityConfiguration,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "AccessibilityConfiguration"
        }

        class CancelAccessibilityModeState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "CancelAccessibilityMode"
        }

        class CardPresentedState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "CardPresented"
        }

        /**
         * Keeps cardEntryMode from CardPresentedState and adds the NamedItem apps to choose from.
         */
        class PaymentAppListState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val apps: List<NamedItem>,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "PaymentAppList"
        }

        class SelectingPaymentAppState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val app: NamedItem,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "SelectingPaymentApp"
        }

        /**
         * digits is printed, so four digits give "PinEntrance [4]". canSkipPin is also carried
         * into WrongPinState.
         */
        class PinEntranceState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val canSkipPin: Boolean,
            val digits: Int,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "PinEntrance [$digits]"
        }

        /**
         * lastAttempt and canSkipPin are independent flags, so a last attempt may still allow
         * skipping.
         */
        class WrongPinState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val lastAttempt: Boolean,
            val canSkipPin: Boolean,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "WrongPin"
        }

        class AuthorizingState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "Authorizing"
        }

        /**
         * Pairs the card's CardDetails with the merchant's PublicName.
         */
        class RequireSignatureState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val cardInfo: CardDetails,
            val merchantInfo: PublicName,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "RequireSignature"
        }

        class UploadingSignatureState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val signature: SignatureStrokes,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "UploadingSignature"
        }

        /**
         * result is private, so observers of this state can read only payload. CompletedState
         * exposes both.
         */
        class ApprovedState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            private val result: ResultPayload,
            val payload: ApprovedPayload,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "Approved"
        }

        /**
         * Keeps the ApprovedPayload but holds no ResultPayload.
         */
        class RemoveCardState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val payload: ApprovedPayload,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "RemoveCard"
        }

        class CancelingState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "Canceling"
        }

        /**
         * The only state that exposes both ResultPayload and ApprovedPayload publicly.
         */
        class CompletedState(
            val info: PaymentConfig,
            val readerInfo: ReaderInfo,
            val cardEntryMode: EntryMode,
            val result: ResultPayload,
            val payload: ApprovedPayload,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "Completed"
        }

        /**
         * The failure states carry PaymentParams rather than PaymentConfig, so building them needs
         * no loaded payment info. A payment cancelled before a reader is reserved fails without a
         * ReaderInfo and a CommandHandler.
         */
        class FailedState(
            val readerInfo: ReaderInfo?,
            val info: PaymentParams,
            val reason: FailureReason2,
            val reader: CommandHandler?
        ) : TransactionState() {
            override fun toString(): String = "Failed"
        }

        /**
         * Unlike FailedState, readerInfo and reader are non-null here, so this state exists only
         * for failures after a reader was reserved. reason is private.
         */
        class CompletingFailedTransactionState(
            val readerInfo: ReaderInfo,
            val info: PaymentParams,
            private val reason: FailureReason2,
            val reader: CommandHandler
        ) : TransactionState() {
            override fun toString(): String = "CompletingFailedTransaction"
        }
    }

    /**
     * As a Parcelable, a result can travel in an Android Bundle or Intent. amount is a Long, and
     * reference may be null.
     */
    interface ResultPayload: Parcelable {
        val timestamp: Long
        val amount: Long
        val reference: TransactionReference?
    }

    /**
     * A named companion, so create can be called as Transaction.create or
     * Transaction.TransactionFactory.create from inside the module.
     */
    companion object TransactionFactory {
        /**
         * Internal to the module. It renames as it forwards: readersProviderHolder becomes
         * readersProvider, translations becomes messages and validator becomes
         * currencyConfigSelector. readerConnectionAvailabilityChecker may be null and is passed
         * through unchanged.
         */
        internal fun create(
            id: UUID,
            reference: TransactionReference,
            paymentConfigState: Observable<PaymentConfigStore.State>,
            readersProviderHolder: ReadersProviderHolder,
            reporter: GratuityEventSink,
            readerConnectionAvailabilityChecker: BluetoothController?,
            validator: CurrencyConfigSelector,
            gratuityValidator: GratuityValidator,
            translations: Translations
        ): Transaction = CardPaymentTransaction(
            id = id,
            reference = reference,
            paymentConfigState = paymentConfigState,
            reporter = reporter,
            readersProvider = readersProviderHolder,
            messages = translations,
            clock = Services.clock,
            readerConnectionAvailabilityChecker = readerConnectionAvailabilityChecker,
            currencyConfigSelector = validator,
            gratuityValidator = gratuityValidator,
            paymentStoreFactory = PaymentFeature.store
        )
    }
}
