/*
 * Defines every card reader state as a nested type of one sealed base, each an immutable value
 * that other code can hold, match on by type and log. Each type overrides toString with a
 * hand-written label, sometimes followed by a bracketed or parenthesised detail, so logs show a
 * short name instead of the default class name and hash. The data carried grows in layers.
 * Connection, sleep and pairing states hold a few raw values at most, configuration states add a
 * CardReaderInfo, and ready and update states add CardStatus and ReaderInfo. Payment states then
 * add a PaymentConfig, authorization and later states a PaymentSession, and approval states an
 * ApprovedPayload. Most nested types extend StateBase, but several configuration-failure,
 * statistics, update-descriptor, gratuity and installment types are only nested in it and reach
 * other code through their own interfaces.
 */
package cardreader.state

import app.cardpayment.ApprovedMessageDone
import app.cardpayment.ApprovedMessageShowing
import app.cardpayment.ApprovedPayload
import app.cardpayment.CardEntryMode
import app.cardpayment.DisplayCommand
import app.cardpayment.InstallmentOption
import app.cardpayment.NamedItem
import app.cardpayment.PaymentCanceledMessage
import app.cardpayment.PaymentConfig
import app.cardpayment.PaymentSession
import app.cardpayment.PublicName
import app.cardpayment.SignatureStrokes
import app.cardpayment.OperationStatus
import app.cardpayment.TransactionData
import app.cardpayment.TransactionResult
import app.cardpayment.ReaderNotification
import app.cardpayment.ReaderSignal
import app.cardpayment.PaymentCallbacks
import app.cardpayment.InstallmentOptionsProvider
import app.cardpayment.InstallmentAware
import app.cardpayment.PaymentEventListener
import app.cardreader.configuration.BatchState
import app.cardreader.configuration.CommandState
import app.cardreader.configuration.ConfigurationError
import app.cardreader.configuration.ContextState
import app.cardreader.configuration.ErrorState
import app.cardreader.configuration.FinishState
import app.cardreader.configuration.SessionContext
import app.emv.UpdateState
import app.status.ReaderErrorCode
import app.status.ReaderStatus
import app.storage.CipherWrapper
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import cardreader.CardReaderInfo
import cardreader.CardStatus
import cardreader.Command
import cardreader.Command.CommandBuilder
import cardreader.CommandBatch
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderMessage
import cardreader.payment.json.EmvStatusDetails
import com.torlatro.sdk.feature.cardreader.payment.AmountError
import com.torlatro.sdk.feature.cardreader.payment.CardPresentStep
import com.torlatro.sdk.feature.cardreader.payment.CardRemovedStep
import com.torlatro.sdk.feature.cardreader.payment.PaymentFailureReason
import com.torlatro.sdk.feature.cardreader.payment.GratuityStep
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep
import com.torlatro.sdk.feature.cardreader.payment.RemoveCardMessageStep
import com.torlatro.sdk.feature.cardreader.payment.ShownRemoveCardStep
import com.torlatro.sdk.feature.cardreader.payment.SignaturePaymentStep
import com.torlatro.sdk.feature.cardreader.payment.TransactionAuthStep
import com.torlatro.sdk.feature.cardreader.payment.WaitingCardStatusStep
import mirivo.reader.session.BackendCallState
import mirivo.reader.session.DescriptorsFetch
import mirivo.reader.session.SessionCallState
import mirivo.reader.session.TransactionMessage
import mirivo.reader.session.TransactionPrompt
import device.protocol.Packet
import gratuity.GratuityMode
import reader.PinByPassSupport
import reader.ReaderInfo
import reader.ReaderSoftwareUpdate
import tip.model.TipEvent
import tip.model.TipLimitError
import tip.model.TipState
import tip.model.TipStyle

/**
 * The card reader state.
 */
interface CardReaderState : CommandHandler {
    /**
     * Because StateBase is sealed, all of its direct subclasses live in this package and module. A
     * when over a StateBase value can therefore be exhaustive without an else branch, and adding a
     * subclass breaks every such exhaustive when until it handles the new case. StateBase is
     * itself a ReaderEvent, so each subclass can go wherever a ReaderEvent is expected, even one
     * that adds no ReaderEvent subinterface.
     */
    sealed class StateBase : ReaderEvent {
        /**
         * States with no data are Kotlin objects: there is exactly one instance, so == and ===
         * agree and a state can be compared directly against Initial.
         */
        object Initial : StateBase(), ReaderEvent.CardInsertedEvent {
            /**
             * The label is typed out by hand, so renaming the class leaves log output unchanged
             * until this string is edited as well.
             */
            override fun toString(): String = "Initial"
        }

        object Disconnecting : StateBase(), ReaderEvent.ReaderConnectedEvent {
            override fun toString(): String = "Disconnecting"
        }

        /**
         * The error status is nullable, so code reading it must handle the null case. As a plain
         * class rather than a data class, two Resetting values with the same status are not equal
         * under ==, because equals falls back to identity.
         */
        class Resetting(val displayTextErrorStatus: Int?) : StateBase(),
            ReaderEvent.ReaderConnectedEvent {
            override fun toString(): String = "Resetting"
        }

        object Disconnected : StateBase(), ReaderEvent.ReaderDisconnectedEvent {
            override fun toString(): String = "Disconnected"
        }

        object AttachedToTransport : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "AttachedToTransport"
        }

        object Connecting : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "Connecting"
        }

        object FallingInSleep : StateBase(), ReaderEvent.ReaderErrorEvent {
            override fun toString(): String = "FallingInSleep"
        }

        object DeepSleep : StateBase(), ReaderEvent.ReaderErrorEvent {
            override fun toString(): String = "DeepSleep"
        }

        /**
         * The ByteArray is stored as given, without a copy, so later writes to that array by its
         * creator show through this state. The bytes appear neither in toString nor in equality.
         */
        class Sleeping(val cnValue: ByteArray) : StateBase(), ReaderEvent.PaymentStartedEvent {
            override fun toString(): String = "Sleeping"
        }

        /**
         * Holds cnValue by reference like Sleeping, but it is typed as a PaymentEndedEvent where
         * Sleeping is a PaymentStartedEvent, so code that switches on those event interfaces sees
         * them on opposite sides.
         */
        class WakingUp(val cnValue: ByteArray) : StateBase(), ReaderEvent.PaymentEndedEvent {
            override fun toString(): String = "WakingUp"
        }

        /**
         * wakeUpChain is kept as the caller's array; comparing two AwaitingAwake values compares
         * identities, never byte contents.
         */
        class AwaitingAwake(val wakeUpChain: ByteArray) : StateBase(), ReaderEvent.PaymentEndedEvent {
            override fun toString(): String = "AwaitingAwake"
        }

        object Unauthorized : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "Unauthorized"
        }

        /**
         * keyType is a private constructor property, readable only inside this class, while key is
         * public. toString prints neither, so logging this state shows only the label.
         */
        class PairingStarted(private val keyType: Byte, val key: ByteArray) : StateBase(),
            ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "PairingStarted"
        }

        /**
         * ConfirmShared and NonceShared each carry a single ByteArray by reference and differ only
         * in type, so code must tell them apart with is checks.
         */
        class ConfirmShared(val confirm: ByteArray) : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "ConfirmShared"
        }

        class NonceShared(val nonce: ByteArray) : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "NonceShared"
        }

        /**
         * Shares ReaderEvent.IdleEvent with Invalid, the last state in this file, so a check for
         * IdleEvent matches both.
         */
        object InvalidKey : StateBase(), ReaderEvent.IdleEvent {
            override fun toString(): String = "InvalidKey"
        }

        /**
         * From here to PairingFinished the check-value and pairing outcome states are data-free
         * objects; only their type distinguishes them, and CheckValueTimeout and PairingFailed are
         * ReaderConnectedEvents where the others are BatteryLowEvents.
         */
        object DisplayingCheckValue : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "DisplayingCheckValue"
        }

        object CheckValueConfirmed : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "CheckValueConfirmed"
        }

        object CheckValueRejected : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "CheckValueRejected"
        }

        object CheckValueTimeout : StateBase(), ReaderEvent.ReaderConnectedEvent {
            override fun toString(): String = "CheckValueTimeout"
        }

        object PairingFailed : StateBase(), ReaderEvent.ReaderConnectedEvent {
            override fun toString(): String = "PairingFailed"
        }

        object PairingFinished : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "PairingFinished"
        }

        /**
         * Carries a CipherWrapper object rather than raw key bytes, so code handling this state
         * receives the wrapper instance itself.
         */
        class VerifyKey(val encryption: CipherWrapper) : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "VerifyKey"
        }

        object ResetState : StateBase(), ReaderEvent.BatteryLowEvent {
            override fun toString(): String = "ResetState"
        }

        object Unknown : StateBase(), ReaderEvent.FirmwareUpdateEvent {
            override fun toString(): String = "Unknown"
        }

        /**
         * First state with a CardReaderInfo. The override keyword means
         * ReaderEvent.ReaderInfoEvent declares info, and most types below carry the same property.
         */
        class NotConfigured(override val info: CardReaderInfo) : StateBase(), ReaderEvent.ReaderInfoEvent {
            override fun toString(): String = "NotConfigured"
        }

        /**
         * configurationContext is a plain val here, so ReaderInfoUpdateEvent does not declare it.
         * It can only be read through the concrete ConfigurationStarting type, unlike in
         * ConfigurationStarted, where ContextState exposes it.
         */
        class ConfigurationStarting(
            override val info: CardReaderInfo,
            val message: String,
            val configurationContext: SessionContext,
        ) : StateBase(), ReaderEvent.ReaderInfoUpdateEvent {
            override fun toString(): String = "ConfigurationStarting"
        }

        /**
         * Both properties come from ContextState, so code that holds only a ContextState can still
         * reach the session context and reader info.
         */
        class ConfigurationStarted(
            override val info: CardReaderInfo,
            override val configurationContext: SessionContext,
        ) : StateBase(), ContextState {
            override fun toString(): String = "ConfigurationStarted"
        }

        /**
         * commands and results are independent lists. Nothing here ties their lengths together, so
         * code pairing a command with its result by index must check both sizes itself.
         * configurationContext stays a plain val because BatchState does not declare it.
         */
        class ConfigurationBatch(
            override val info: CardReaderInfo,
            val configurationContext: SessionContext,
            override val commands: List<Command>,
            override val results: List<ByteArray>,
            override val context: String,
        ) : StateBase(), BatchState {
            override fun toString(): String = "ConfigurationBatch"
        }

        /**
         * Keeps results and context but no commands list. Unlike ConfigurationBatch, CommandState
         * declares configurationContext, so it is an override here.
         */
        class ConfigurationResult(
            override val info: CardReaderInfo,
            override val configurationContext: SessionContext,
            override val results: List<ByteArray>,
            override val context: String,
        ) : StateBase(), CommandState {
            override fun toString(): String = "ConfigurationResult"
        }

        /**
         * namedCommands maps a name to a CommandBatch. A Map keeps one batch per key, so two
         * batches under the same name cannot both be held. This type drops configurationContext
         * and adds softwareUpdate and pinByPassSupport, all declared by FinishState.
         */
        class ConfigurationCommunicationFinished(
            override val info: CardReaderInfo,
            override val namedCommands: Map<String, CommandBatch>,
            override val softwareUpdate: ReaderSoftwareUpdate,
            override val pinByPassSupport: PinByPassSupport,
        ) : StateBase(), FinishState {
            override fun toString(): String = "ConfigurationCommunicationFinished"
        }

        /**
         * Nested in StateBase but not a subclass of it. An exhaustive when over StateBase does not
         * include it, and its only declared supertype is ReaderEvent.ReaderInfoUpdateEvent.
         */
        class ConfigurationFailing(
            override val info: CardReaderInfo,
            val error: ConfigurationError,
            val message: String,
        ) : ReaderEvent.ReaderInfoUpdateEvent {
            /**
             * The label adds error.name in parentheses; for an error whose name is X, the log
             * reads ConfigurationFailing(X). error is non-null, so the template never prints null.
             */
            override fun toString(): String = "ConfigurationFailing(${error.name})"
        }

        /**
         * Like ConfigurationFailing it does not extend StateBase. Its only supertype is
         * ErrorState, which declares both info and error, and its label uses the same error-name
         * pattern.
         */
        class ConfigurationFailed(
            override val info: CardReaderInfo,
            override val error: ConfigurationError,
        ) : ErrorState {
            override fun toString(): String = "ConfigurationFailed(${error.name})"
        }

        /**
         * Carries ReaderInfo as configuration but no CardStatus. It is typed as
         * UpdateState.UpdateFinishedState, while the batch type below is UpdateRunningState, and
         * neither extends StateBase.
         */
        class FetchUpdateDescriptors(
            override val info: CardReaderInfo,
            override val configuration: ReaderInfo,
        ) : UpdateState.UpdateFinishedState {
            override fun toString(): String = "FetchUpdateDescriptors"
        }

        /**
         * commands, results and context are all overrides, so UpdateRunningState declares them. As
         * in the configuration batch, nothing here ties the commands and results lists to matching
         * lengths.
         */
        class FetchUpdateDescriptorsBatch(
            override val info: CardReaderInfo,
            override val configuration: ReaderInfo,
            override val commands: List<Command>,
            override val results: List<ByteArray>,
            override val context: String,
        ) : UpdateState.UpdateRunningState {
            override fun toString(): String = "FetchUpdateDescriptorsBatch"
        }

        /**
         * Has exactly the same fields and supertype as FetchingCardPresenceStats, so only the type
         * tells the two apart. configuration and stats are plain vals because
         * ReaderInfoUpdateEvent declares only info.
         */
        class FetchingBatteryStats(
            override val info: CardReaderInfo,
            val configuration: ReaderInfo,
            val stats: CardStatus,
        ) : ReaderEvent.ReaderInfoUpdateEvent {
            override fun toString(): String = "FetchingBatteryStats"
        }

        class FetchingCardPresenceStats(
            override val info: CardReaderInfo,
            val configuration: ReaderInfo,
            val stats: CardStatus,
        ) : ReaderEvent.ReaderInfoUpdateEvent {
            override fun toString(): String = "FetchingCardPresenceStats"
        }

        /**
         * First type to hold info, stats and configuration together. Every class type below except
         * SwitchingBrightness repeats these three fields.
         */
        class Configured(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            val configuration: ReaderInfo,
        ) : StateBase(), ReaderEvent.ReaderInfoSettingsEvent {
            override fun toString(): String = "Configured"
        }

        /**
         * message is required while readerPrompt defaults to null, so callers with only text can
         * leave the prompt out. readerPrompt is private and cannot be read from outside this
         * class.
         */
        class SwitchingToReady(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            val configuration: ReaderInfo,
            val message: String,
            private val readerPrompt: ReaderMessage? = null,
        ) : StateBase(), ReaderEvent.ReaderStatusEvent {
            override fun toString(): String = "SwitchingToReady"
        }

        /**
         * level is a signed Byte, so it can only hold values from -128 to 127. nextState accepts
         * any ReaderEvent, including another StateBase, so these states can nest. The class has no
         * info or stats, and its only event type is the ReaderEvent that StateBase implements.
         */
        class SwitchingBrightness(
            val level: Byte,
            val nextState: ReaderEvent,
        ) : StateBase() {
            override fun toString(): String = "SwitchingBrightness"
        }

        /**
         * Ready, WaitingForAmount, UpdateStarted, UpdateBatch, UpdateBatching and UpdateFailed all
         * implement PaymentStep.PaymentReady, so a PaymentReady check in this file matches exactly
         * these six.
         */
        class Ready(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            val configuration: ReaderInfo,
        ) : StateBase(), ReaderEvent.ReaderStatusEvent, PaymentStep.PaymentReady {
            override fun toString(): String = "Ready"
        }

        /**
         * Same fields and defaults as SwitchingToReady, but typed as a ReaderPresenceEvent instead
         * of a ReaderStatusEvent.
         */
        class SwitchingToWaitingForAmount(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            val configuration: ReaderInfo,
            val message: String,
            private val readerPrompt: ReaderMessage? = null,
        ) : StateBase(), ReaderEvent.ReaderPresenceEvent {
            override fun toString(): String = "SwitchingToWaitingForAmount"
        }

        /**
         * Shares ReaderPresenceEvent with SwitchingToWaitingForAmount and PaymentReady with Ready,
         * so it matches checks for either interface.
         */
        class WaitingForAmount(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            val configuration: ReaderInfo,
        ) : StateBase(), ReaderEvent.ReaderPresenceEvent, PaymentStep.PaymentReady {
            override fun toString(): String = "WaitingForAmount"
        }

        /**
         * Here configuration is an override declared by ReaderStateEvent, whereas the two earlier
         * Switching types keep it as a plain val. message is required and readerPrompt is private
         * with a null default.
         */
        class SwitchingToUpdating(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            val message: String,
            private val readerPrompt: ReaderMessage? = null,

            ) : StateBase(), ReaderEvent.ReaderStateEvent {
            override fun toString(): String = "SwitchingToUpdating"
        }

        class UpdateStarted(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
        ) : StateBase(), ReaderStatus.ReadyStatus, PaymentStep.PaymentReady {
            /**
             * Unlike most labels, this one calls stats.getCardEvents() and puts the result in
             * brackets, so each log of this state runs that method. UpdateBatch, UpdateBatching
             * and UpdateFailed do the same.
             */
            override fun toString(): String = "UpdateStarted [${stats.getCardEvents()}]"
        }

        class UpdateBatch(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
        ) : StateBase(), ReaderStatus.ReadyStatus, PaymentStep.PaymentReady {
            override fun toString(): String = "UpdateBatch [${stats.getCardEvents()}]"
        }

        /**
         * Adds a CommandBuilder and an optional PaymentConfig. transaction defaults to null and is
         * a plain val, unlike the non-null override that the payment types below carry.
         */
        class UpdateBatching(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            val command: CommandBuilder,
            val transaction: PaymentConfig? = null,
        ) : StateBase(), ReaderStatus.ReadyStatus, PaymentStep.PaymentReady {
            override fun toString(): String = "UpdateBatching [${stats.getCardEvents()}]"
        }

        /**
         * The only update state carrying a ReaderErrorCode. It is tagged both
         * ReaderStatus.ErrorStatus and PaymentReady, so it answers to both kinds of check.
         */
        class UpdateFailed(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val error: ReaderErrorCode,
        ) : StateBase(), ReaderStatus.ErrorStatus, PaymentStep.PaymentReady {
            override fun toString(): String = "UpdateFailed [${stats.getCardEvents()}]"
        }

        /**
         * UpdateRebooting, UpdateApplying and UpdateReconnecting are BusyStatus and not
         * PaymentReady, so they fall outside a PaymentReady check. Of the three, only this one
         * keeps a CommandBuilder.
         */
        class UpdateRebooting(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            val command: CommandBuilder,
        ) : StateBase(), ReaderStatus.BusyStatus {
            /**
             * These three busy labels omit the bracketed card events that the ReadyStatus update
             * labels print.
             */
            override fun toString(): String = "UpdateRebooting"
        }

        class UpdateApplying(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
        ) : StateBase(), ReaderStatus.BusyStatus {
            override fun toString(): String = "UpdateApplying"
        }

        class UpdateReconnecting(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
        ) : StateBase(), ReaderStatus.BusyStatus {
            override fun toString(): String = "UpdateReconnecting"
        }

        /**
         * From here the payment types carry transaction, a non-null PaymentConfig, as an override;
         * PaymentStep and its subinterfaces declare it together with info, stats and
         * configuration.
         */
        class TransactionStarted(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
        ) : StateBase(), PaymentStep.PaymentStarted {
            override fun toString(): String = "TransactionStarted"
        }

        /**
         * Holds the chosen AccessibilityMode and its configuration list as plain vals, since plain
         * PaymentStep declares neither. Nothing here requires configs to be non-empty.
         */
        class TransactionStoppingToSelectAccessibilityMode(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val mode: AccessibilityMode,
            val configs: List<AccessibilityConfiguration>,
        ) : StateBase(), PaymentStep {
            override fun toString(): String = "TransactionStoppingToSelectAccessibilityMode"
        }

        /**
         * Carries the same mode and configs as the stopping state, but as overrides of
         * PaymentStep.PaymentDetails, so code holding only that interface can read them.
         */
        class SelectingAccessibilityMode(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val mode: AccessibilityMode,
            override val configs: List<AccessibilityConfiguration>,
        ) : StateBase(), PaymentStep.PaymentDetails {
            override fun toString(): String = "SelectingAccessibilityMode"
        }

        /**
         * Not a StateBase subclass; its only supertype is GratuityStep.AwaitingGratuity.
         * maxPercentage is an unbounded Int here, command is the Packet as given and tippingEvent
         * defaults to null. Each gratuity type through GratuityTypeNotSupported repeats
         * requestType, maxPercentage and allowCents.
         */
        class WaitingForGratuity(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val requestType: GratuityMode,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            val command: Packet,
            override val tippingEvent: TipEvent? = null,
        ) : GratuityStep.AwaitingGratuity {
            override fun toString(): String = "WaitingForGratuity"
        }

        /**
         * Adds a required TipLimitError and TipStyle to the waiting fields and keeps the same
         * Packet. Unlike WaitingForGratuity, it has no default arguments.
         */
        class TippingAmountErrorReceived(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val requestType: GratuityMode,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            val command: Packet,
            override val error: TipLimitError,
            override val style: TipStyle,
        ) : GratuityStep.TipAmountError {
            override fun toString(): String = "TippingAmountErrorReceived"
        }

        /**
         * reason is private here, so it cannot be read from outside the class, while
         * CancelingGratuity below holds the same kind of value as a public val.
         */
        class CancelGratuityRequested(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val requestType: GratuityMode,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            private val reason: PaymentFailureReason,
        ) : GratuityStep.CancelRequested {
            override fun toString(): String = "CancelGratuityRequested"
        }

        /**
         * Implements plain GratuityStep, which declares the common gratuity fields but not reason,
         * so reason stays a plain property.
         */
        class CancelingGratuity(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val requestType: GratuityMode,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            val reason: PaymentFailureReason,
        ) : GratuityStep {
            override fun toString(): String = "CancelingGratuity"
        }

        /**
         * gratuity is a Long with no sign or range check in this class. status is an
         * OperationStatus, and tippingCompletedEvent defaults to null.
         */
        class GratuityProvided(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val requestType: GratuityMode,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            override val gratuity: Long,
            override val status: OperationStatus,
            override val tippingCompletedEvent: TipState? = null,
        ) : GratuityStep.Provided {
            override fun toString(): String = "GratuityProvided"
        }

        /**
         * Carries only the request fields, with no error value. Its type,
         * PaymentStep.GratuityError.UnsupportedType, is what marks the case.
         */
        class GratuityTypeNotSupported(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val requestType: GratuityMode,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
        ) : PaymentStep.GratuityError.UnsupportedType {
            override fun toString(): String = "GratuityTypeNotSupported"
        }

        /**
         * Implements both GratuityStep and PaymentStep.GratuityError.ErrorMessage. error is the
         * override; message, failure and readerPrompt are public plain vals, and failure and
         * readerPrompt default to null.
         */
        class ShowingGratuityErrorMessage(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val requestType: GratuityMode,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            override val error: AmountError,
            val message: String,
            val failure: PaymentFailureReason? = null,
            val readerPrompt: ReaderMessage? = null,
        ) : GratuityStep, PaymentStep.GratuityError.ErrorMessage {
            override fun toString(): String = "ShowingGratuityErrorMessage"
        }

        /**
         * Same data as ShowingGratuityErrorMessage plus a required Packet command. Here message,
         * failure and readerPrompt are private, so code outside the class can read only the fields
         * its interfaces declare and command.
         */
        class ShowingTippingAmountError(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val requestType: GratuityMode,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            override val error: AmountError,
            private val message: String,
            private val failure: PaymentFailureReason? = null,
            val command: Packet,
            private val readerPrompt: ReaderMessage? = null,
        ) : GratuityStep, PaymentStep.GratuityError.AmountErrorMessage {
            override fun toString(): String = "ShowingTippingAmountError"
        }

        /**
         * Keeps requestType only as a private value and drops maxPercentage and allowCents, so
         * code holding this state cannot read the request limits.
         */
        class GratuityErrorMessageShown(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            private val requestType: GratuityMode,
            override val error: AmountError,
        ) : GratuityStep.ErrorMessageShown {
            /**
             * The when is used as a value without an else, so it must cover every AmountError
             * subtype. With TooLow and TooHigh as the only branches, adding another subtype stops
             * this from compiling. A too-high error logs as GratuityErrorMessageShown[TooHigh].
             */
            override fun toString(): String =
                "GratuityErrorMessageShown[${
                    when (error) {
                        is AmountError.AmountTooLowError -> "TooLow"
                        is AmountError.AmountTooHighError -> "TooHigh"
                    }
                }]"
        }

        /**
         * Holds no gratuity amount itself; the optional tippingCompletedEvent is private, so only
         * the four common fields are readable from outside.
         */
        class HasGratuityValue(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            private val tippingCompletedEvent: TipState? = null,
        ) : GratuityStep.ValueAvailable {
            override fun toString(): String = "HasGratuityValue"
        }

        /**
         * failure is required here, unlike the gratuity message types, where it defaults to null.
         * options may be any list, including an empty one.
         */
        class ShowingWaitingForInstallmentMessage(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val options: List<InstallmentOption>,
            val message: String,
            val failure: PaymentFailureReason,
            val readerPrompt: ReaderMessage? = null,
        ) : PaymentStep {
            override fun toString(): String = "ShowingWaitingForInstallmentMessage"
        }

        /**
         * options is declared by PaymentEventListener, its only supertype, so it does not extend
         * StateBase.
         */
        class WaitingForInstallment(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val options: List<InstallmentOption>,
        ) : PaymentEventListener {
            override fun toString(): String =
                "WaitingForInstallment"
        }

        /**
         * Holds a single chosen InstallmentOption, declared by InstallmentAware, in place of the
         * options list.
         */
        class InstallmentSelected(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val option: InstallmentOption,
        ) : InstallmentAware {
            override fun toString(): String = "InstallmentSelected"
        }

        /**
         * Carries only the four common fields. Its type, PaymentStep.PaymentCompleted, is what
         * sets it apart.
         */
        class HasFinalAmount(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
        ) : PaymentStep.PaymentCompleted {
            override fun toString(): String = "HasFinalAmount"
        }

        /**
         * Its label is FetchDescriptorsBatch, the same text the next class prints, so a log line
         * alone does not tell the two apart. commands and results come from
         * DescriptorsFetch.ResponseState.
         */
        class FetchDescriptorsBatchWithCommands(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val commands: List<Command>,
            override val results: List<ByteArray>,
        ) : StateBase(), DescriptorsFetch.ResponseState {
            override fun toString(): String = "FetchDescriptorsBatch"
        }

        /**
         * Requires a PaymentFailureReason and holds no commands or results, unlike the
         * WithCommands type above.
         */
        class FetchDescriptorsBatch(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val reason: PaymentFailureReason,
        ) : StateBase(), DescriptorsFetch {
            override fun toString(): String = "FetchDescriptorsBatch"
        }

        /**
         * descriptors is a list of raw byte arrays. The descriptors and context pair recurs as
         * plain vals in the initialization, app-selection and offline PIN types below.
         */
        class HasDescriptors(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val descriptors: List<ByteArray>,
        ) : StateBase(), PaymentStep.PaymentCancelled {
            override fun toString(): String = "HasDescriptors"
        }

        /**
         * scheduledFailure defaults to null here, but it is required in
         * TransactionInitializingWithCommand, which prints the same TransactionInitializing label.
         */
        class TransactionInitializing(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val descriptors: List<ByteArray>,
            val context: String,
            val command: Packet,
            val scheduledFailure: PaymentFailureReason? = null,
        ) : StateBase(), PaymentStep.PaymentDeclined {
            override fun toString(): String = "TransactionInitializing"
        }

        class TransactionInitializingWithCommand(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val descriptors: List<ByteArray>,
            val context: String,
            val command: Packet,
            val scheduledFailure: PaymentFailureReason,
        ) : StateBase(), PaymentStep.PaymentDeclined {
            override fun toString(): String = "TransactionInitializing"
        }

        /**
         * Drops the Packet and scheduledFailure held by the initializing types and is typed as a
         * ReaderSignal.
         */
        class TransactionInitialized(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : StateBase(), ReaderSignal {
            override fun toString(): String = "TransactionInitialized"
        }

        class SelectPaymentApp(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val apps: List<NamedItem>,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : StateBase(), InstallmentOptionsProvider {
            /**
             * Joins the apps with commas inside brackets, using each NamedItem's toString. Two
             * apps printing as A and B log as SelectPaymentApp[A,B]; an empty list logs as
             * SelectPaymentApp[].
             */
            override fun toString(): String =
                "SelectPaymentApp[${apps.joinToString(",")}]"
        }

        /**
         * Holds the Packet as command along with the descriptors and context, and shares
         * PaymentDeclined with the initializing types.
         */
        class SelectingPaymentApp(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val command: Packet,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : StateBase(), PaymentStep.PaymentDeclined {
            override fun toString(): String = "SelectingPaymentApp"
        }

        class SelectingExtApplication(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : StateBase(), ReaderSignal {
            override fun toString(): String = "SelectingExtApplication"
        }

        class TransactionMessageFromReader(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val message: TransactionMessage.PromptStep,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : StateBase(), TransactionPrompt {
            /**
             * The label embeds the message's toString in brackets, so the log shows which prompt
             * step the reader sent.
             */
            override fun toString(): String = "TransactionMessageFromReader[$message]"
        }

        /**
         * Has the same eight override fields as TransactionCanceledByReader. Only the type,
         * SessionCallState here and BackendCallState there, differs, so code must branch on the
         * type.
         */
        class TransactionConfirmedByReader(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val descriptors: List<ByteArray>,
            override val method: CardEntryMode,
            override val response: List<ByteArray>,
            override val context: String,
        ) : StateBase(), SessionCallState {
            override fun toString(): String = "TransactionConfirmedByReader"
        }

        class TransactionCanceledByReader(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val descriptors: List<ByteArray>,
            override val method: CardEntryMode,
            override val response: List<ByteArray>,
            override val context: String,
        ) : StateBase(), BackendCallState {
            override fun toString(): String = "TransactionCanceledByReader"
        }

        /**
         * Carries only the four common fields and is a ReaderNotification, with no descriptors or
         * failure reason attached.
         */
        class TransactionInitializationFailed(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
        ) : StateBase(), ReaderNotification {
            override fun toString(): String = "TransactionInitializationFailed"
        }

        /**
         * digits is declared by PaymentWithAmount and is not bounded here. descriptors and context
         * remain plain vals.
         */
        class PinEntrance(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val digits: Int,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : StateBase(), PaymentStep.PaymentWithAmount {
            override fun toString(): String = "PinEntrance"
        }

        /**
         * lastAttempt is a flag declared by PaymentConfirmable; code showing the retry prompt
         * reads it from this state.
         */
        class WrongPinEntered(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val lastAttempt: Boolean,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : StateBase(), PaymentStep.PaymentConfirmable {
            override fun toString(): String = "WrongPinEntered"
        }

        /**
         * The online PIN types replace descriptors and context with a PaymentSession in the plain
         * val transactionConfig, and use PaymentAmountAware instead of PaymentWithAmount.
         */
        class OnlinePinEntrance(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val digits: Int,
            val transactionConfig: PaymentSession,
        ) : StateBase(), PaymentStep.PaymentAmountAware {
            override fun toString(): String = "OnlinePinEntrance"
        }

        /**
         * The four canceled PIN types copy the fields of the offline or online PIN type they
         * match. Whether the app or the reader canceled is carried only by the type.
         */
        class PinEntranceCanceledByApp(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val digits: Int,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : StateBase(), PaymentStep.PaymentWithAmount {
            override fun toString(): String = "PinEntranceCanceledByApp"
        }

        class OnlinePinEntranceCanceledByApp(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val digits: Int,
            val transactionConfig: PaymentSession,
        ) : StateBase(), PaymentStep.PaymentAmountAware {
            override fun toString(): String = "OnlinePinEntranceCanceledByApp"
        }

        class PinEntranceCanceledByReader(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val digits: Int,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : StateBase(), PaymentStep.PaymentWithAmount {
            override fun toString(): String = "PinEntranceCanceledByReader"
        }

        class OnlinePinEntranceCanceledByReader(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val digits: Int,
            val transactionConfig: PaymentSession,
        ) : StateBase(), PaymentStep.PaymentAmountAware {
            override fun toString(): String = "OnlinePinEntranceCanceledByReader"
        }

        /**
         * From here transactionConfig is an override declared by TransactionAuthStep. isTxStopped
         * defaults to false, and response is a list of raw byte arrays.
         */
        class TransactionAuthRequired(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val response: List<ByteArray>,
            val isTxStopped: Boolean = false,
        ) : StateBase(), TransactionAuthStep.AuthRequiredStep {
            override fun toString(): String = "TransactionAuthRequired"
        }

        /**
         * Both flags default to false, so a caller passing neither gets an attached, running
         * transaction.
         */
        class TransactionAuthFastContactlessRequestSent(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            val isDetachedFromReader: Boolean = false,
            val isTxStopped: Boolean = false,
        ) : StateBase(), TransactionAuthStep {
            override fun toString(): String = "TransactionAuthFastContactlessRequestSent"
        }

        /**
         * Holds the triggering Packet as event, the only field beyond the common five.
         */
        class TransactionAuthCanceled(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            val event: Packet,
        ) : StateBase(), TransactionAuthStep {
            override fun toString(): String = "TransactionAuthCanceled"
        }

        /**
         * approvedPayload and declinedPayload both default to null, and nothing here stops both
         * being set or both being null, so a handler has to choose which to check first. commands,
         * results and events are independent lists.
         */
        class TransactionAuthBatch(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val commands: List<Command>,
            override val results: List<ByteArray>,
            val events: List<Packet>,
            override val approvedPayload: ApprovedPayload? = null,
            override val declinedPayload: EmvStatusDetails? = null,
            private val isDetachedFromReader: Boolean = false,
        ) : StateBase(), TransactionAuthStep.AuthBatchStep {
            override fun toString(): String = "TransactionAuthBatch"
        }

        /**
         * Has the same data as TransactionAuthBatch except isDetachedFromReader. Every field
         * beyond the common five is a plain val because plain TransactionAuthStep declares none of
         * them.
         */
        class TransactionAuthBatchStandby(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            val commands: List<Command>,
            val results: List<ByteArray>,
            val events: List<Packet>,
            val approvedPayload: ApprovedPayload? = null,
            val declinedPayload: EmvStatusDetails? = null,
        ) : StateBase(), TransactionAuthStep {
            override fun toString(): String = "TransactionAuthBatchStandby"
        }

        /**
         * Adds a CommandBuilder to the standby data; the payload fields keep their null defaults.
         */
        class TransactionAuthBatchWaiting(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            val commands: List<Command>,
            val results: List<ByteArray>,
            val events: List<Packet>,
            val command: CommandBuilder,
            val approvedPayload: ApprovedPayload? = null,
            val declinedPayload: EmvStatusDetails? = null,
        ) : StateBase(), TransactionAuthStep {
            override fun toString(): String = "TransactionAuthBatchWaiting"
        }

        /**
         * Keeps only the five common fields and drops the batch lists and payloads.
         */
        class TransactionAuthBatchDone(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
        ) : StateBase(), TransactionAuthStep {
            override fun toString(): String = "TransactionAuthBatchDone"
        }

        /**
         * Both fields are required here and are plain vals. The Declined type below holds the same
         * two, but FastContactlessDeclinedStep declares declinedPayload there.
         */
        class TransactionAuthFastContactlessDeclinedOnHold(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            val declinedPayload: EmvStatusDetails,
            val isDetachedFromReader: Boolean,
        ) : StateBase(), TransactionAuthStep {
            override fun toString(): String = "TransactionAuthFastContactlessDeclinedOnHold"
        }

        class TransactionAuthFastContactlessDeclined(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val declinedPayload: EmvStatusDetails,
            val isDetachedFromReader: Boolean,
        ) : StateBase(), TransactionAuthStep.FastContactlessDeclinedStep {
            override fun toString(): String = "TransactionAuthFastContactlessDeclined"
        }

        /**
         * Holds the approved payload and detach flag as required plain vals. In the Approved type
         * below, both are overrides of FastContactlessApprovedStep.
         */
        class TransactionAuthFastContactlessApproveOnHold(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            val approvedPayload: ApprovedPayload,
            val isDetachedFromReader: Boolean,
        ) : StateBase(), TransactionAuthStep {
            override fun toString(): String = "TransactionAuthFastContactlessApproveOnHold"
        }

        class TransactionAuthFastContactlessApproved(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val approvedPayload: ApprovedPayload,
            override val isDetachedFromReader: Boolean,
        ) : StateBase(), TransactionAuthStep.FastContactlessApprovedStep {
            override fun toString(): String = "TransactionAuthFastContactlessApproved"
        }

        /**
         * Carries only the five common fields; the type FastContactlessCommandFailedStep alone
         * marks the failure.
         */
        class TransactionAuthFastContactlessCommandFailed(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
        ) : StateBase(), TransactionAuthStep.FastContactlessCommandFailedStep {
            override fun toString(): String = "TransactionAuthFastContactlessCommandFailed"
        }

        /**
         * Keeps the ApprovedPayload, so code reacting to the failed display still has the approval
         * data.
         */
        class TransactionAuthFcDisplayApprovedMessageFailed(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val approvedPayload: ApprovedPayload,
        ) : StateBase(), TransactionAuthStep.DisplayApprovedMessageFailedStep {
            override fun toString(): String = "TransactionAuthFcDisplayApprovedMessageFailed"
        }

        /**
         * response and isDetachedFromReader are declared by TransactionData, so code holding only
         * that interface can read them.
         */
        class TransactionValidating(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val response: List<ByteArray>,
            override val isDetachedFromReader: Boolean,
        ) : StateBase(), TransactionData {
            override fun toString(): String = "TransactionValidating"
        }

        /**
         * Replaces the raw response with an ApprovedPayload, exposed through TransactionResult.
         */
        class TransactionValidated(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
            override val isDetachedFromReader: Boolean,
        ) : StateBase(), TransactionResult {
            override fun toString(): String = "TransactionValidated"
        }

        /**
         * isFastContactlessTx defaults to false, so only callers that pass true mark the approval
         * as fast contactless.
         */
        class TransactionApproved(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
            override val isDetachedFromReader: Boolean,
            val isFastContactlessTx: Boolean = false,
        ) : StateBase(), PaymentStep.PaymentConfigRecord {
            override fun toString(): String = "TransactionApproved"
        }

        /**
         * showFailureMessage defaults to true, so a declined transaction asks for the failure
         * message unless the caller opts out. TransactionCanceling and TransactionCanceled have no
         * such default.
         */
        class TransactionDeclined(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val reason: PaymentFailureReason,
            val showFailureMessage: Boolean = true,
        ) : StateBase(), PaymentStep.PaymentConfigLimit {
            /**
             * The label appends the reason's toString in parentheses; a reason printing as R logs
             * as TransactionDeclined(R).
             */
            override fun toString(): String = "TransactionDeclined($reason)"
        }

        /**
         * Adds merchantInfo and a required message, with readerPrompt private and defaulting to
         * null.
         */
        class SignatureCollecting(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val merchantInfo: PublicName,
            override val payload: ApprovedPayload,
            val message: String,
            private val readerPrompt: ReaderMessage? = null,
        ) : StateBase(), SignaturePaymentStep.SignaturePaymentDone {
            override fun toString(): String = "SignatureCollecting"
        }

        /**
         * Adds the captured SignatureStrokes and a required isDetachedFromReader, both declared by
         * SignatureRequest.
         */
        class SignatureCollected(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val merchantInfo: PublicName,
            override val payload: ApprovedPayload,
            override val signature: SignatureStrokes,
            override val isDetachedFromReader: Boolean,
        ) : StateBase(), SignaturePaymentStep.SignatureRequest {
            override fun toString(): String = "SignatureCollected"
        }

        /**
         * Has the same fields as SignatureCollecting minus message and prompt, so it carries no
         * signature strokes.
         */
        class SignatureCanceled(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val merchantInfo: PublicName,
            override val payload: ApprovedPayload,
        ) : StateBase(), SignaturePaymentStep.SignaturePaymentAlt {
            override fun toString(): String = "SignatureCanceled"
        }

        /**
         * WaitingCardStatus and CardPresentStatus carry the same six fields and differ only in
         * their step interface.
         */
        class WaitingCardStatus(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
        ) : StateBase(), WaitingCardStatusStep {
            override fun toString(): String = "WaitingCardStatus"
        }

        class CardPresentStatus(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
        ) : StateBase(), CardPresentStep {
            override fun toString(): String = "CardPresentStatus"
        }

        /**
         * Keeps the DisplayMessage command as a plain val. ShowingRemoveCardMessage has identical
         * fields and the same PaymentConfigAccepted interface, so only the type separates them.
         */
        class ShowingRemoveCardApprovedWithTip(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
            val command: DisplayCommand.DisplayMessage,
        ) : StateBase(), PaymentStep.PaymentConfigAccepted {
            override fun toString(): String = "ShowingRemoveCardApprovedWithTip"
        }

        /**
         * Carries the same command after display but is typed ShownRemoveCardStep instead of
         * PaymentConfigAccepted.
         */
        class ShownRemoveCardApprovedWithTip(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
            val command: DisplayCommand.DisplayMessage,
        ) : StateBase(), ShownRemoveCardStep {
            override fun toString(): String = "ShownRemoveCardApprovedWithTip"
        }

        class ShowingRemoveCardMessage(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
            val command: DisplayCommand.DisplayMessage,
        ) : StateBase(), PaymentStep.PaymentConfigAccepted {
            override fun toString(): String = "ShowingRemoveCardMessage"
        }

        /**
         * Drops the display command, keeping only the six common approval fields.
         */
        class RemoveCardMessageShown(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
        ) : StateBase(), RemoveCardMessageStep {
            override fun toString(): String = "RemoveCardMessageShown"
        }

        /**
         * transactionConfig is a plain val here, so CardRemovedStep does not declare it, although
         * payload is an override.
         */
        class CardIsRemoved(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
        ) : StateBase(), CardRemovedStep {
            override fun toString(): String = "CardIsRemoved"
        }

        /**
         * payload and transactionConfig are plain vals because plain PaymentStep declares neither.
         * isFastContactlessTx defaults to false, as in TransactionApproved.
         */
        class DisplayApprovedMessage(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val transactionConfig: PaymentSession,
            val payload: ApprovedPayload,
            val message: String,
            private val readerPrompt: ReaderMessage? = null,
            val isFastContactlessTx: Boolean = false,
        ) : StateBase(), PaymentStep {
            override fun toString(): String = "DisplayApprovedMessage"
        }

        /**
         * Both approved-message types expose transactionConfig and payload as overrides from their
         * interfaces, unlike DisplayApprovedMessage.
         */
        class ShowingApprovedMessage(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
        ) : StateBase(), ApprovedMessageShowing {
            override fun toString(): String = "ShowingApprovedMessage"
        }

        class ApprovedMessageShown(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
        ) : StateBase(), ApprovedMessageDone {
            override fun toString(): String = "ApprovedMessageShown"
        }

        /**
         * Mirrors DisplayApprovedMessage's message fields without the fast contactless flag.
         */
        class ShowingThankYouMessage(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val transactionConfig: PaymentSession,
            val payload: ApprovedPayload,
            val message: String,
            private val readerPrompt: ReaderMessage? = null,
        ) : StateBase(), PaymentStep {
            override fun toString(): String = "ShowingThankYouMessage"
        }

        /**
         * transactionConfig is private here, so code outside the class can read the payload but
         * not the session.
         */
        class ThankYouMessageShown(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            private val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
        ) : StateBase(), PaymentCallbacks {
            override fun toString(): String = "ThankYouMessageShown"
        }

        /**
         * Carries no PaymentSession, only the reason and message, with readerPrompt private and
         * defaulting to null.
         */
        class ShowingPaymentCanceledMessage(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val reason: PaymentFailureReason,
            val message: String,
            private val readerPrompt: ReaderMessage? = null,
        ) : StateBase(), PaymentStep.PaymentFailure {
            override fun toString(): String = "ShowingPaymentCanceledMessage"
        }

        class PaymentCanceledMessageShown(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val reason: PaymentFailureReason,
        ) : StateBase(), PaymentCanceledMessage {
            override fun toString(): String = "PaymentCanceledMessageShown"
        }

        /**
         * Keeps transactionConfig private and exposes only the payload through PaymentBasePayload.
         */
        class TransactionCompletedDetachedFromReader(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            private val transactionConfig: PaymentSession,
            override val payload: ApprovedPayload,
        ) : StateBase(), PaymentStep.PaymentBasePayload {
            override fun toString(): String = "TransactionCompletedDetachedFromReader"
        }

        /**
         * Shares PaymentConfigLimit with TransactionDeclined but has no showFailureMessage flag.
         */
        class TransactionFailedDetachedFromReader(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            override val transactionConfig: PaymentSession,
            override val reason: PaymentFailureReason,
        ) : StateBase(), PaymentStep.PaymentConfigLimit {
            override fun toString(): String = "TransactionFailedDetachedFromReader"
        }

        /**
         * Carries only the four common fields, with no payload or session.
         */
        class TransactionCompleted(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
        ) : StateBase(), PaymentStep.TransactionCompletedState {
            override fun toString(): String = "TransactionCompleted"
        }

        /**
         * showFailureMessage must be given, while completeEvent and transactionConfig default to
         * null, so code reading them must handle their absence.
         */
        class TransactionCanceling(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val reason: PaymentFailureReason,
            val showFailureMessage: Boolean,
            val completeEvent: Packet? = null,
            val transactionConfig: PaymentSession? = null,
        ) : StateBase(), PaymentStep {
            override fun toString(): String = "TransactionCanceling"
        }

        /**
         * Has the same fields as TransactionCanceling minus completeEvent.
         */
        class TransactionCanceled(
            override val info: CardReaderInfo,
            override val stats: CardStatus,
            override val configuration: ReaderInfo,
            override val transaction: PaymentConfig,
            val reason: PaymentFailureReason,
            val showFailureMessage: Boolean,
            val transactionConfig: PaymentSession? = null,
        ) : StateBase(), PaymentStep {
            override fun toString(): String = "TransactionCanceled"
        }

        /**
         * A data-free object that shares ReaderEvent.IdleEvent with InvalidKey.
         */
        object Invalid : StateBase(), ReaderEvent.IdleEvent {
            override fun toString(): String = "Invalid"
        }
    }
}
