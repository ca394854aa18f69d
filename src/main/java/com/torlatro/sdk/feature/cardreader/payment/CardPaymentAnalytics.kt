package com.torlatro.sdk.feature.cardreader.payment

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import app.cardpayment.ApprovedPayload
import app.cardpayment.EntryMode
import app.cardpayment.InstallmentOption
import app.cardpayment.OperationStatus
import app.cardpayment.PaymentLabels
import app.cardpayment.ReaderInfo
import app.device.referenceOf
import app.lifecycle.ComponentException
import app.logging3.Logger as Logger2
import app.status.ReaderErrorCode
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState.*
import json.JsonObject2
import gratuity.GratuityMode
import state.observable.Observable
import state.observable.Observer
import tip.model.TipEvent
import tip.model.TipState
import ui.EventsLoop

/**
 * Turns transaction state changes and gratuity events into analytics events. Most checks in
 * onTransactionChanged fire on entry into a state (old is not X, new is X), so staying in a state
 * sends nothing more.
 */
class CardPaymentAnalytics(
    private val analytics: AnalyticsTracker,
    userConfigState: Observable<UserConfig>,
    eventsLoop: EventsLoop,
) : GratuityEventSink {

    /**
     * Stays null until the first UserConfig arrives. While it is null, the debug logging of
     * unknown failures is skipped.
     */
    private var userConfig: UserConfig? = null

    private val userConfigObserver = object : Observer<UserConfig> {
        override fun onChanged(value: UserConfig) {
            userConfig = value
        }
    }

    init {
        // New values arrive through eventsLoop, so userConfig may lag behind the current config.
        userConfigState.observe(userConfigObserver, eventsLoop)
    }

    private fun sendPaymentEvent(
        page: String,
        action: String,
        transactionInfo: PaymentParams,
        cardReaderInfo: ReaderInfo? = null,
        approvedPayload: ApprovedPayload? = null,
        failureReason: FailureReason2? = null,
        entryMode: EntryMode? = null,
        updateError: ReaderErrorCode? = null,
        installment: InstallmentOption? = null,
        gratuityError: AmountError? = null,
        tippingAmount: Long? = null,
        tippingType: GratuityMode? = null,
        tippingIsFromPreset: Boolean? = null,
        totalAmount: Long? = null,
        canBypass: Boolean? = null,
        cvm: String? = null,
        error: String? = null,
        connectionType: String? = null,
    ) {
        val data = JsonObject2().apply {
            // This version literal is repeated in every event builder in this class, so all copies
            // must change together.
            putString("sdkVersionV2", "2.24.2")
            addTransactionInfo(this, transactionInfo)

            tippingAmount?.let {
                putLong("tippingAmount", it)
            }

            tippingType?.let {
                putString(
                    "tippingType", when (it) {
                        is GratuityMode.PercentageMode -> "PERCENTAGE"
                        is GratuityMode.ExtraAmountMode -> "EXTRA_AMOUNT"
                        is GratuityMode.TotalAmountMode -> "TOTAL_AMOUNT"
                    }
                )

                if (it is GratuityMode.PercentageMode) {
                    // zip stops at the shorter list. With three preset names and four custom
                    // percentages, only three "name: percentage" pairs are written.
                    PaymentLabels.presetNames.toList().zip(it.customPercentages).forEach { (name, percentage) ->
                        putInt(name, percentage)
                        // For a preset pick, tippingAmount holds the percentage, not money. With
                        // percentages 5, 10, 15 and tippingAmount 10, the second preset name is
                        // recorded as the selected option. The == true check also treats a null
                        // flag as "not preset".
                        if ((tippingIsFromPreset == true) && (tippingAmount == percentage.toLong())) {
                            putString("selectedTippingOption", name)
                        }
                    }

                    // This only runs for an explicit non-preset pick, and a null flag skips it. A
                    // null tippingAmount is not equal to 0L, so it is labelled "custom_tip".
                    if (tippingIsFromPreset == false) {
                        putString(
                            "selectedTippingOption",
                            if (tippingAmount != 0L) "custom_tip" else "no_tip"
                        )
                    }
                }
            }
            tippingIsFromPreset?.let { putBoolean("tippingPreset", it) }
            totalAmount?.let { addTotalAmount(this, it) }
            cardReaderInfo?.let { addReaderInfo(this, it) }
            approvedPayload?.let { putString("paymentUuid", it.cardPaymentUUID) }
            entryMode?.let { putString("entryMode", PaymentLabels.describeEntryMode(it)) }
            failureReason?.let { putString("reason", PaymentLabels.describeFailureReason(it)) }
            // Three sources write "error": updateError, gratuityError and the error string. Each
            // event built in this class sets at most one of them.
            updateError?.let { putString("error", PaymentLabels.describeDescriptorError(it)) }
            // Only the installment event sets "type".
            installment?.also {
                putString("type", PaymentLabels.describeAccountType(it.cardType))
                putInt("installments", it.installments)
            }
            gratuityError?.also {
                putString("error", PaymentLabels.describeAmountLimit(it))
            }
            canBypass?.let { putBoolean("canBypass", it) }
            cvm?.let { putString("cvm", it) }
            error?.let { putString("error", it) }
            connectionType?.let { putString("readerConnectionType", it) }
        }

        // Every state-driven event goes to domain "Payments", subdomain "Card". The page argument
        // groups it as Card, Reader or Background.
        analytics.track(AnalyticsEvent2("Payments", "Card", page, action, data))
    }

    // Actions that are reported only once
    private val viewedEvents = mutableSetOf<String>()

    /**
     * Several blocks can match one transition, and they send in the order written. PresentCard to
     * PinEntrance sends PresentedCard, then ViewedPinEntry. Authorizing to Failed sends
     * CompletedAuthorizing, then the failure event. A null old state counts as "not in" any state,
     * so the first state reported still fires.
     */
    override fun onTransactionChanged(old: TransactionState?, newState: TransactionState) {

        if (old !is LoadingPaymentInfoState && newState is LoadingPaymentInfoState) {
            val action = "ViewedPaymentStarting"
            // viewedEvents is never cleared. A second payment through the same instance does not
            // report ViewedPaymentStarting again.
            if (viewedEvents.add(action)) {
                sendPaymentEvent("Card", action, newState.paymentParams)
            }
        }

        if (old !is WaitingReaderConnectedState && newState is WaitingReaderConnectedState) {
            sendPaymentEvent(
                "Background",
                "ViewedConnectingToReader",
                newState.paymentParams,
                newState.readerInfo,
                connectionType = referenceOf(newState.deviceReference)
            )
        }

        if (old !is WaitingReaderTurnedOnState && newState is WaitingReaderTurnedOnState) {
            sendPaymentEvent(
                "Background",
                "ViewedPowerOnReader",
                newState.paymentParams,
                newState.readerInfo
            )
        }

        if (old !is NoReaderAvailableState && newState is NoReaderAvailableState) {
            sendPaymentEvent("Card", "ViewedConnectReader", newState.paymentParams)
        }

        if (old !is ReaderUpdatingState && newState is ReaderUpdatingState) {
            sendPaymentEvent(
                "Reader",
                "ViewedReaderUpdating",
                newState.paymentParams,
                newState.readerInfo
            )
        }

        if (old !is ReaderRebootingState && newState is ReaderRebootingState) {
            sendPaymentEvent(
                "Reader",
                "ViewedReaderRebooting",
                newState.paymentParams,
                newState.readerInfo
            )
        }

        if (old !is UpdateFailedState && newState is UpdateFailedState) {
            sendPaymentEvent(
                "Reader", "ViewedReaderUpdateFailed",
                newState.paymentParams,
                newState.readerInfo,
                updateError = newState.updateError
            )
        }
        if (old !is ReservingReaderState && newState is ReservingReaderState) {
            sendPaymentEvent(
                "Card",
                "ViewedInitializingTransaction",
                newState.paymentParams,
                newState.readerInfo,
                connectionType = referenceOf(newState.deviceReference)
            )
        }

        if (old !is WakingUpReaderState && newState is WakingUpReaderState) {
            sendPaymentEvent(
                "Background",
                "StartedWakingUpReader",
                newState.paymentParams,
                newState.readerInfo
            )
        }

        if (old !is SelectInstallmentState && newState is SelectInstallmentState) {
            sendPaymentEvent(
                "Background",
                "ViewedInstallments",
                newState.paymentParams,
                newState.readerInfo
            )
        }

        // Only a direct step from SelectInstallment to SelectingInstallment counts as a click.
        if (old is SelectInstallmentState && newState is SelectingInstallmentState) {
            sendPaymentEvent(
                "Background",
                "ClickedInstallments",
                newState.paymentParams,
                newState.readerInfo,
                installment = newState.installment
            )
        }

        // Coming back from WrongGratuityValue is a retry after an error, not a new request, so it
        // is not reported again.
        if (
            (newState is WaitingForGratuityState)
            && (old !is WrongGratuityValueState)
            && (old !is WaitingForGratuityState)
        ) {
            sendPaymentEvent(
                "Reader",
                "ViewedRequestGratuity",
                newState.paymentParams,
                newState.readerInfo,
                tippingType = newState.tippingType
            )
        }

        if (old is WaitingForGratuityState && newState is WrongGratuityValueState) {
            sendPaymentEvent(
                "Reader", "ViewedRequestGratuityError",
                newState.paymentParams,
                newState.readerInfo,
                gratuityError = newState.amountError,
                tippingType = newState.tippingType,
                totalAmount = newState.amountError.amount
            )
        }

        if (old !is PresentCardState && newState is PresentCardState) {
            val params = newState.paymentParams
            val readerInfo = newState.readerInfo
            // Entries may be null. The first config whose readerModel matches this reader is used.
            // With no match, gratuity is treated as disabled.
            val gratuityConfig = params.config.gratuityConfigs.find { it?.readerModel == readerInfo.model }
            val isGratuity = gratuityConfig?.isEnabled ?: false

            // The tip amount is null when gratuity is off, and 0 when gratuity is on but no tip
            // value has been set yet.
            val tipAmount = when {
                !isGratuity -> null
                // params.gratuity is re-read through a property, so it is cast explicitly instead
                // of relying on the smart cast.
                params.gratuity is GratuityInfo.Value -> (params.gratuity as GratuityInfo.Value).value
                else -> 0L
            }
            val tipType = when {
                !isGratuity -> null
                // isGratuity is already false when no config was found. This check lets apiStyle
                // be read without a non-null assertion.
                gratuityConfig == null -> null
                else -> gratuityConfig.apiStyle
            }

            sendPaymentEvent(
                "Card",
                "ViewedPresentCard",
                params,
                readerInfo,
                tippingAmount = tipAmount,
                tippingType = tipType
            )
        }

        if (old !is CardPresentedState && newState is CardPresentedState) {
            sendPaymentEvent(
                "Reader",
                "PresentedCard",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode
            )
        }

        // A card can go straight from PresentCard to Authorizing or PinEntrance without passing
        // CardPresented. These two blocks still record PresentedCard for those paths.
        if (old is PresentCardState && newState is AuthorizingState) {
            sendPaymentEvent(
                "Reader",
                "PresentedCard",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode
            )
        }
        if (old is PresentCardState && newState is PinEntranceState) {
            sendPaymentEvent(
                "Reader",
                "PresentedCard",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode
            )
        }

        if (old !is PinEntranceState && newState is PinEntranceState) {
            sendPaymentEvent(
                "Card",
                "ViewedPinEntry",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode,
                canBypass = newState.canBypass
            )
        }

        if (old is PinEntranceState && newState is PinEntranceState) {
            // One event is sent per increase, not per digit. A jump from 1 to 3 in a single update
            // sends one ClickedPinDigit.
            if (newState.pinLength > old.pinLength) {
                sendPaymentEvent(
                    "Reader",
                    "ClickedPinDigit",
                    newState.paymentParams,
                    newState.readerInfo,
                    entryMode = newState.entryMode
                )
            }
        }

        if (old is PinEntranceState && newState is PinEntranceState) {
            // Only a drop to zero counts as a clear. Deleting from 4 to 2 digits sends nothing.
            if (newState.pinLength == 0 && old.pinLength > 0) {
                sendPaymentEvent(
                    "Reader",
                    "ClickedPinClear",
                    newState.paymentParams,
                    newState.readerInfo,
                    entryMode = newState.entryMode
                )
            }
        }
        // Any exit from PIN entry counts as a confirm, including cancel or failure. The data comes
        // from the old state because the new state may not carry entryMode.
        if (old is PinEntranceState && newState !is PinEntranceState) {
            sendPaymentEvent(
                "Reader",
                "ClickedPinConfirm",
                old.paymentParams,
                old.readerInfo,
                entryMode = old.entryMode
            )
        }
        if (old !is AuthorizingState && newState is AuthorizingState) {
            sendPaymentEvent(
                "Card",
                "ViewedAuthorzing",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode,
                cvm = newState.paymentParams.verificationMethod.toString()
            )
        }
        if (old !is RequireSignatureState && newState is RequireSignatureState) {
            sendPaymentEvent(
                "Card",
                "ViewedSignature",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode
            )
        }
        // Two events in this order: the user's confirm, then the background upload start.
        if (old is RequireSignatureState && newState is UploadingSignatureState) {
            sendPaymentEvent(
                "Card",
                "ClickedConfirmSignature",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode
            )
            sendPaymentEvent(
                "Background",
                "StartedUploadingSignature",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode
            )
        }
        if (old is RequireSignatureState && newState is CancelingState) {
            sendPaymentEvent(
                "Card",
                "CancelledSignature",
                old.paymentParams,
                old.readerInfo,
                entryMode = old.entryMode
            )
        }
        // Going from Authorizing straight to a signature request is reported as a PIN bypass.
        // canBypass is forced to true.
        if (old is AuthorizingState && newState is RequireSignatureState) {
            sendPaymentEvent(
                "Card",
                "BypassedPin",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode,
                canBypass = true
            )
        }
        if (old !is RemoveCardState && newState is RemoveCardState) {
            sendPaymentEvent(
                "Card",
                "ViewedRemoveCard",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode
            )
        }
        // Removing the card is recorded whether the payment ends in Completed or Failed.
        if (old is RemoveCardState && newState is CompletedState) {
            sendPaymentEvent(
                "Reader",
                "RemovedCard",
                newState.paymentParams,
                newState.readerInfo,
                entryMode = newState.entryMode
            )
        }
        // The fields come from the RemoveCard state, not from the failed state.
        if (old is RemoveCardState && newState is FailedState) {
            sendPaymentEvent(
                "Reader",
                "RemovedCard",
                old.paymentParams,
                old.readerInfo,
                entryMode = old.entryMode
            )
        }
        if (old !is CompletedState && newState is CompletedState) {
            sendPaymentEvent(
                "Background",
                "FinalizedPayment",
                newState.paymentParams,
                newState.readerInfo,
                approvedPayload = newState.approvedPayload,
                entryMode = newState.entryMode,
                connectionType = referenceOf(newState.deviceReference)
            )
        }
        // This fires on any exit from Authorizing, whether success, signature, PIN or failure. An
        // error code is attached only for server or card error failures.
        if (old is AuthorizingState && newState !is AuthorizingState) {
            val failureReason: FailureReason2?
            val errorCode: String? = when (newState) {
                is FailedState -> {
                    // This local is only assigned and read inside the FailedState branch. The
                    // event below reads the failure again from newState.
                    failureReason = newState.failure
                    if (failureReason is FailureReason2.ServerErrorFailure) {
                        failureReason.code
                    } else if (failureReason is FailureReason2.CardErrorFailure) {
                        failureReason.code
                    } else null
                }

                else -> null
            }
            sendPaymentEvent(
                "Card",
                "CompletedAuthorizing",
                old.paymentParams,
                old.readerInfo,
                failureReason = (newState as? FailedState)?.failure,
                entryMode = old.entryMode,
                error = errorCode
            )
        }
        if (old !is FailedState && newState is FailedState) {
            val failureReason = newState.failure
            // Amount limit failures send an extra event without reader info. The main failure
            // event is still sent after it.
            when (failureReason) {
                is FailureReason2.AmountBelowMinimumFailure -> {
                    sendPaymentEvent("Background", "AmountBelowMinimum", newState.paymentParams)
                }

                is FailureReason2.AmountAboveMaximumFailure -> {
                    sendPaymentEvent("Background", "AmountAboveMaximum", newState.paymentParams)
                }

                else -> {}
            }

            // User cancel, reader abort, reader disconnect, and a server error with code
            // "USER_ABORTED" are all grouped as a user cancellation. Any other failure is reported
            // as AbortedPayment.
            val action = when {
                failureReason is FailureReason2.UserCancelledFailure -> "CancelledByUser"
                failureReason is FailureReason2.ReaderAbortedFailure -> "CancelledByUser"
                failureReason is FailureReason2.ReaderDisconnectedFailure -> "CancelledByUser"
                (failureReason is FailureReason2.ServerErrorFailure && failureReason.code == "USER_ABORTED") -> "CancelledByUser"
                else -> "AbortedPayment"
            }

            // Extra diagnostic log, only for UnknownFailure and only when the user config lists
            // this beta feature.
            if (action == "AbortedPayment" && failureReason is FailureReason2.UnknownFailure) {
                userConfig?.userInfo?.betaFeatures?.let {
                    if (it.contains("payments-sdk-fast-contactless-android-6")) {
                        Logger2.logger.tag("FCDebugger").log(
                            "AbortedPayment",
                            ComponentException("AbortedPayment", failureReason.toString())
                        )
                    }
                }
            }

            sendPaymentEvent(
                "Background",
                action,
                newState.paymentParams,
                newState.readerInfo,
                failureReason = failureReason,
                connectionType = referenceOf(newState.deviceReference)
            )
        }

        if (old !is SelectingGratuityState && newState is SelectingGratuityState) {
            sendPaymentEvent(
                "Card",
                "SelectedInAppTipping",
                newState.paymentParams,
                newState.readerInfo,
                tippingAmount = newState.tippingAmount,
                tippingIsFromPreset = newState.isFromPreset,
                tippingType = newState.tippingType
            )
        }

        if (old !is BluetoothDisabledState && newState is BluetoothDisabledState) {
            sendPaymentEvent(
                "Background",
                "ViewedBluetoothDisabled",
                newState.paymentParams
            )
        }
    }

    /**
     * Gratuity events bypass the state diff and are sent as soon as they are received.
     */
    override fun onEvent(event: GratuityEventSink.GratuityEvent) {
        when (event) {
            is GratuityEventSink.GratuityEvent.SessionAbortEvent -> {
                sendTransactionAbortResult(
                    clientSessionId = event.clientSessionId,
                    abortStatus = event.abortStatus,
                )
            }

            is GratuityEventSink.GratuityEvent.SessionRecoveryEvent -> {
                sendTransactionRecoveryResult(
                    clientSessionId = event.clientSessionId,
                    recoveryStatus = event.recoveryStatus,
                    transactionStatus = event.transactionStatus
                )
            }

            is GratuityEventSink.GratuityEvent.PurchaseInfoEvent -> {
                sendFcDetachedFromReader(
                    info = event.info,
                )
            }

            is GratuityEventSink.GratuityEvent.TippingEvent -> {
                sendTippingEvent(
                    tippingEvent = event.tippingEvent,
                    transactionInfo = event.purchaseInfo,
                    readerInfo = event.readerInfo
                )
            }

            is GratuityEventSink.GratuityEvent.TippingCompletedEvent -> {
                sendGratuityCompleted(
                    gratuityStatus = event.gratuityStatus,
                    tippingCompletedEvent = event.tippingCompletedEvent,
                    transactionInfo = event.purchaseInfo,
                    readerInfo = event.readerInfo
                )
            }
        }
    }

    /**
     * Only transaction info is sent, no reader fields.
     */
    private fun sendFcDetachedFromReader(
        info: PaymentParams,
    ) {
        val data = JsonObject2().apply {
            putString("sdkVersionV2", "2.24.2")
            addTransactionInfo(this, info)
        }

        analytics.track(
            AnalyticsEvent2(
                domain = "Payments",
                subdomain = "Card",
                page = "Reader",
                action = "FcCompletedDetachedFromReader",
                properties = data
            )
        )
    }

    /**
     * Null arguments are left out of the payload, so an abort event carries only abortStatus.
     */
    private fun sendTransactionAbortResult(
        clientSessionId: String,
        abortStatus: Boolean
    ) {
        sendEvent(
            domain = "Payments",
            subdomain = "Card",
            page = "Background",
            action = "TransactionAbortResult",
            clientSessionId = clientSessionId,
            abortStatus = abortStatus,
            recoveryStatus = null,
            transactionStatus = null
        )
    }

    /**
     * A recovery event carries recoveryStatus and transactionStatus but no abortStatus.
     */
    private fun sendTransactionRecoveryResult(
        clientSessionId: String,
        recoveryStatus: Boolean,
        transactionStatus: String
    ) {
        sendEvent(
            domain = "Payments",
            subdomain = "Card",
            page = "Background",
            action = "TransactionRecoveryResult",
            clientSessionId = clientSessionId,
            abortStatus = null,
            recoveryStatus = recoveryStatus,
            transactionStatus = transactionStatus
        )
    }

    private fun addReaderInfo(data: JsonObject2, info: ReaderInfo) {
        // The reader type name depends on both the model and its capabilities.
        data.putString("readerType", info.model.typeName(info.capabilities))
        data.putString("readerVersion", info.software.version)
        data.putString("serialNumber", info.serial)
    }

    private fun addTransactionInfo(data: JsonObject2, info: PaymentParams) {
        data.putString("paymentSessionId", info.id)
        // The reference goes through putReference rather than putString.
        data.putReference("reference", info.reference.value)
        data.putLong("amount", info.amount)
    }

    private fun addTotalAmount(data: JsonObject2, totalAmount: Long) {
        data.putLong("totalAmount", totalAmount)
    }

    /**
     * Unlike sendPaymentEvent, this payload has no transaction or reader info. The session is
     * identified only by clientSessionId.
     */
    private fun sendEvent(
        domain: String,
        subdomain: String,
        page: String,
        action: String,
        clientSessionId: String,
        abortStatus: Boolean?,
        recoveryStatus: Boolean?,
        transactionStatus: String?
    ) {
        val data = JsonObject2().apply {
            putString("sdkVersionV2", "2.24.2")
            putString("sessionId", clientSessionId)
            abortStatus?.let { putBoolean("abortStatus", it) }
            recoveryStatus?.let { putBoolean("recoveryStatus", it) }
            transactionStatus?.let { putString("transactionStatus", it) }
        }

        analytics.track(AnalyticsEvent2(domain, subdomain, page, action, data))
    }

    /**
     * Gratuity events use subdomain "ReaderGratuity" and page "Gratuity", not the "Card" subdomain
     * used for state events.
     */
    fun sendGratuityCompleted(
        gratuityStatus: OperationStatus,
        tippingCompletedEvent: TipState,
        transactionInfo: PaymentParams,
        readerInfo: ReaderInfo
    ) {
        val data = JsonObject2().apply {
            putString("sdkVersionV2", "2.24.2")

            addTransactionInfo(this, transactionInfo)
            addReaderInfo(this, readerInfo)
            putString("tippingStatus", gratuityStatus.name)
            putString("tippingMethod", tippingCompletedEvent.paymentMethod)
            putString("tippingScreen", tippingCompletedEvent.screen)
            putString("tippingStyle", tippingCompletedEvent.style)
            putString("tippingOptionNumber", tippingCompletedEvent.option)
            putLong("tippingAmount", tippingCompletedEvent.amount)
        }

        analytics.track(
            AnalyticsEvent2(
                domain = "Payments",
                subdomain = "ReaderGratuity",
                page = "Gratuity",
                action = "CompletedGratuitySelection",
                properties = data,
            )
        )
    }

    fun sendTippingEvent(
        tippingEvent: TipEvent,
        transactionInfo: PaymentParams,
        readerInfo: ReaderInfo
    ) {
        val data = JsonObject2().apply {
            putString("sdkVersionV2", "2.24.2")

            addTransactionInfo(this, transactionInfo)
            addReaderInfo(this, readerInfo)
        }

        // Each tip event type maps to one action name and adds its own extra fields to the shared
        // payload.
        val action = when (tippingEvent) {
            is TipEvent.AddTipClicked -> {
                data.putString("tippingMethod", tippingEvent.method)
                "SelectedAddTip"
            }

            is TipEvent.AmountError -> {
                data.putString("tippingStyle", tippingEvent.style)
                data.putString("tippingError", tippingEvent.error)
                "TippingAmountError"
            }

            is TipEvent.ExtraAmountStyleChanged -> {
                data.putString("tippingStyle", tippingEvent.style)
                "ChangedCustomTipStyle"
            }

            is TipEvent.GoBackClicked -> {
                data.putString("tippingScreen", tippingEvent.screen)
                data.putString("tippingStyle", tippingEvent.style)
                "ClickedGoBack"
            }

            is TipEvent.PayWithError -> {
                data.putString("tippingStyle", tippingEvent.style)
                data.putString("tippingError", tippingEvent.error)
                "PayWithError"
            }

            is TipEvent.TipCleared -> {
                data.putString("tippingScreen", tippingEvent.screen)
                data.putString("tippingStyle", tippingEvent.style)
                "ClearedCustomTip"
            }

            TipEvent.CustomTipClicked -> {
                "SelectedCustomTip"
            }

            TipEvent.UnknownEvent -> {
                "Unknown"
            }
        }
        // Unknown tip events build a payload but are never tracked.
        if (action != "Unknown") {
            analytics.track(
                AnalyticsEvent2(
                    domain = "Payments",
                    subdomain = "ReaderGratuity",
                    page = "Gratuity",
                    action = action,
                    properties = data,
                )
            )
        }
    }
}
