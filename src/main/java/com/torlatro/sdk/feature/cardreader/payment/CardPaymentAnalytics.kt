/*
 * Turns card-payment state changes and gratuity events into analytics events sent through an
 * AnalyticsTracker. onTransactionChanged compares each old and new TransactionState, and every
 * transition rule that matches builds a JSON payload through sendPaymentEvent, which adds
 * transaction, reader, tipping, failure and card details to a base record. onEvent passes the
 * gratuity sink's events to smaller builders that send their own payloads. An observer registered
 * at construction keeps the current user config in a field, and that field is read only to decide
 * on one extra diagnostic log. A set of action names stops one event from being sent more than
 * once per instance.
 */
package com.torlatro.sdk.feature.cardreader.payment

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import app.cardpayment.ApprovedPayload
import app.cardpayment.EntryMode
import app.cardpayment.InstallmentOption
import app.cardpayment.OperationStatus
import app.cardpayment.describeAccountType
import app.cardpayment.describeAmountLimit
import app.cardpayment.describeDescriptorError
import app.cardpayment.describeEntryMode
import app.cardpayment.describeFailureReason
import app.cardpayment.presetNames
import app.cardpayment.ReaderInfo
import app.device.connectionType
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
 * The tracker must be told of every state change in order, because most rules look at both the
 * previous and the new state. If a notification is skipped, events can be dropped or reported
 * against the wrong transition. The observer is registered in init, so userConfig stays null until
 * the observable delivers a value.
 */
class CardPaymentAnalytics(
    private val analytics: AnalyticsTracker,
    userConfigState: Observable<UserConfig?>,
    eventsLoop: EventsLoop,
) : GratuityEventSink {

    /**
     * Holds the latest config the observer has seen. It is null before the first delivery or when
     * the observable holds null, and in that case the beta-feature log below is skipped.
     */
    private var userConfig: UserConfig? = null

    private val userConfigObserver = object : Observer<UserConfig?> {
        override fun onChanged(state: UserConfig?) {
            // Only stores the value; nothing is sent when the config changes.
            userConfig = state
        }
    }

    init {
        userConfigState.observe(userConfigObserver, eventsLoop)
    }

    /**
     * Common builder for every payment event from onTransactionChanged. Each optional argument
     * adds its keys only when it is non-null, so a caller passes just the details that apply to
     * its transition. Some keys have more than one source: updateError, gratuityError and error
     * all write "error", and the preset loop and the custom branch both write
     * "selectedTippingOption". When several of these are given, the order of the puts below
     * decides what the payload holds.
     */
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
        // Every payload starts with a fixed SDK version string, followed by the session id,
        // reference and amount from addTransactionInfo.
        val data = JsonObject2().apply {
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

                // Only the percentage mode lists its presets. zip pairs presetNames with the
                // mode's percentages and stops at the shorter list, so any extra names or
                // percentages are dropped.
                if (it is GratuityMode.PercentageMode) {
                    presetNames.toList().zip(it.percentages).forEach { (name, percentage) ->
                        putInt(name, percentage)
                        // Example: with percentages 10, 15 and 20 and a preset pick where
                        // tippingAmount is 15, only the second name is written as the selected
                        // option. The amount is compared with the percentage value itself.
                        if ((tippingIsFromPreset == true) && (tippingAmount == percentage.toLong())) {
                            putString("selectedTippingOption", name)
                        }
                    }

                    // A choice that is not a preset is labelled by its amount: 0 gives "no_tip",
                    // and any other value, including a null tippingAmount, gives "custom_tip". A
                    // null tippingIsFromPreset writes no selected option at all.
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
            entryMode?.let { putString("entryMode", describeEntryMode(it)) }
            failureReason?.let { putString("reason", describeFailureReason(it)) }
            updateError?.let { putString("error", describeDescriptorError(it)) }
            // An installment choice adds the card's account type and the number of installments.
            installment?.also {
                putString("type", describeAccountType(it.cardType))
                putInt("installments", it.installments)
            }
            gratuityError?.also {
                putString("error", describeAmountLimit(it))
            }
            canBypass?.let { putBoolean("canBypass", it) }
            cvm?.let { putString("cvm", it) }
            error?.let { putString("error", it) }
            connectionType?.let { putString("readerConnectionType", it) }
        }

        // The positional arguments are domain, subdomain, page, action and payload; domain and
        // subdomain are fixed here.
        analytics.track(AnalyticsEvent2("Payments", "Card", page, action, data))
    }

    // Actions that are reported only once
    private val viewedEvents = mutableSetOf<String>()

    /**
     * Called with the previous state (null at first) and the new one. Almost every rule has the
     * form "old is not X and new is X", so it fires once on entering a state and not on later
     * updates that stay in that state; a null old state counts as entering. The rules are separate
     * ifs, so one transition can send several events, in the order they appear here.
     */
    override fun onTransactionChanged(old: TransactionState?, newState: TransactionState) {

        if (old !is LoadingPaymentInfoState && newState is LoadingPaymentInfoState) {
            val action = "ViewedPaymentStarting"
            // add returns false when the action is already in the set, and the set is never
            // cleared. This event therefore goes out at most once for the whole life of this
            // object, even across several payments.
            if (viewedEvents.add(action)) {
                sendPaymentEvent("Card", action, newState.info)
            }
        }

        // The connection type is read from the reader object on the state, while the reader
        // details come from readerInfo.
        if (old !is WaitingReaderConnectedState && newState is WaitingReaderConnectedState) {
            sendPaymentEvent(
                "Background",
                "ViewedConnectingToReader",
                newState.info,
                newState.readerInfo,
                connectionType = newState.reader.connectionType
            )
        }

        if (old !is WaitingReaderTurnedOnState && newState is WaitingReaderTurnedOnState) {
            sendPaymentEvent(
                "Background",
                "ViewedPowerOnReader",
                newState.info,
                newState.readerInfo
            )
        }

        if (old !is NoReaderAvailableState && newState is NoReaderAvailableState) {
            sendPaymentEvent("Card", "ViewedConnectReader", newState.info)
        }

        if (old !is ReaderUpdatingState && newState is ReaderUpdatingState) {
            sendPaymentEvent(
                "Reader",
                "ViewedReaderUpdating",
                newState.info,
                newState.readerInfo
            )
        }

        if (old !is ReaderRebootingState && newState is ReaderRebootingState) {
            sendPaymentEvent(
                "Reader",
                "ViewedReaderRebooting",
                newState.info,
                newState.readerInfo
            )
        }

        // The reader error is passed through describeDescriptorError and written under the "error"
        // key.
        if (old !is UpdateFailedState && newState is UpdateFailedState) {
            sendPaymentEvent(
                "Reader", "ViewedReaderUpdateFailed",
                newState.info,
                newState.readerInfo,
                updateError = newState.error
            )
        }
        if (old !is ReservingReaderState && newState is ReservingReaderState) {
            sendPaymentEvent(
                "Card",
                "ViewedInitializingTransaction",
                newState.info,
                newState.readerInfo,
                connectionType = newState.reader.connectionType
            )
        }

        if (old !is WakingUpReaderState && newState is WakingUpReaderState) {
            sendPaymentEvent(
                "Background",
                "StartedWakingUpReader",
                newState.info,
                newState.readerInfo
            )
        }

        if (old !is SelectInstallmentState && newState is SelectInstallmentState) {
            sendPaymentEvent(
                "Background",
                "ViewedInstallments",
                newState.info,
                newState.readerInfo
            )
        }

        // Only the step from the installment list to a chosen option counts as a click. The chosen
        // option supplies the type and installments keys.
        if (old is SelectInstallmentState && newState is SelectingInstallmentState) {
            sendPaymentEvent(
                "Background",
                "ClickedInstallments",
                newState.info,
                newState.readerInfo,
                installment = newState.option
            )
        }

        // Coming back to the gratuity request after a wrong value does not report a new view, so a
        // request is counted once even when the customer retries after errors.
        if (
            (newState is WaitingForGratuityState)
            && (old !is WrongGratuityValueState)
            && (old !is WaitingForGratuityState)
        ) {
            sendPaymentEvent(
                "Reader",
                "ViewedRequestGratuity",
                newState.info,
                newState.readerInfo,
                tippingType = newState.mode
            )
        }

        // The error's amount is reported as totalAmount, next to the limit description from
        // describeAmountLimit.
        if (old is WaitingForGratuityState && newState is WrongGratuityValueState) {
            sendPaymentEvent(
                "Reader", "ViewedRequestGratuityError",
                newState.info,
                newState.readerInfo,
                gratuityError = newState.error,
                tippingType = newState.mode,
                totalAmount = newState.error.amount
            )
        }

        if (old !is PresentCardState && newState is PresentCardState) {
            val params = newState.info
            val readerInfo = newState.readerInfo
            // Gratuity applies only when a config entry matches this reader's model and that entry
            // is enabled. The safe call tolerates null entries in the list, and with no match no
            // tipping fields are sent.
            val gratuityConfig = params.configuration.gratuityConfigs.find { it?.readerModel == readerInfo.model }
            val isGratuity = gratuityConfig?.isEnabled ?: false

            // Example: if gratuity is enabled and params.gratuity is an AmountTransaction of 150,
            // tippingAmount is 150. If it is enabled with any other gratuity value, the amount is
            // 0. If it is disabled, the amount is null and the keys are left out.
            val tipAmount = when {
                !isGratuity -> null
                params.gratuity is PaymentTransaction.AmountTransaction -> (params.gratuity as PaymentTransaction.AmountTransaction).amount
                else -> 0L
            }
            // The config's apiStyle is reported as tippingType, so a percentage style also writes
            // its preset percentages.
            val tipType = when {
                !isGratuity -> null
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

        // "PresentedCard" is sent from three transitions: entering CardPresentedState, or moving
        // straight from PresentCardState to authorizing or to PIN entry. Each of these transitions
        // sends one event.
        if (old !is CardPresentedState && newState is CardPresentedState) {
            sendPaymentEvent(
                "Reader",
                "PresentedCard",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode
            )
        }

        if (old is PresentCardState && newState is AuthorizingState) {
            sendPaymentEvent(
                "Reader",
                "PresentedCard",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode
            )
        }
        // A direct move from card presentation to PIN entry also matches the ViewedPinEntry rule
        // below, so it sends PresentedCard and then ViewedPinEntry.
        if (old is PresentCardState && newState is PinEntranceState) {
            sendPaymentEvent(
                "Reader",
                "PresentedCard",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode
            )
        }

        if (old !is PinEntranceState && newState is PinEntranceState) {
            sendPaymentEvent(
                "Card",
                "ViewedPinEntry",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode,
                canBypass = newState.canSkipPin
            )
        }

        // The digit counts of the two PIN states are compared. Going from 3 to 4 digits sends a
        // digit click, while going from 4 to 3 sends nothing.
        if (old is PinEntranceState && newState is PinEntranceState) {
            if (newState.digits > old.digits) {
                sendPaymentEvent(
                    "Reader",
                    "ClickedPinDigit",
                    newState.info,
                    newState.readerInfo,
                    entryMode = newState.cardEntryMode
                )
            }
        }

        if (old is PinEntranceState && newState is PinEntranceState) {
            // Only a drop from a positive count to zero is reported as a clear, for example 4 to 0
            // or 1 to 0.
            if (newState.digits == 0 && old.digits > 0) {
                sendPaymentEvent(
                    "Reader",
                    "ClickedPinClear",
                    newState.info,
                    newState.readerInfo,
                    entryMode = newState.cardEntryMode
                )
            }
        }
        // Any exit from PIN entry, to whatever state, is reported as a confirm. The old state's
        // details are used because the new state need not carry the PIN screen's fields.
        if (old is PinEntranceState && newState !is PinEntranceState) {
            sendPaymentEvent(
                "Reader",
                "ClickedPinConfirm",
                old.info,
                old.readerInfo,
                entryMode = old.cardEntryMode
            )
        }
        // The cvm value on the payment params is sent as its string form.
        if (old !is AuthorizingState && newState is AuthorizingState) {
            sendPaymentEvent(
                "Card",
                "ViewedAuthorzing",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode,
                cvm = newState.info.cvm.toString()
            )
        }
        if (old !is RequireSignatureState && newState is RequireSignatureState) {
            sendPaymentEvent(
                "Card",
                "ViewedSignature",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode
            )
        }
        // Confirming a signature sends two events: the click first, then the start of the upload.
        if (old is RequireSignatureState && newState is UploadingSignatureState) {
            sendPaymentEvent(
                "Card",
                "ClickedConfirmSignature",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode
            )
            sendPaymentEvent(
                "Background",
                "StartedUploadingSignature",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode
            )
        }
        // Cancelling at the signature screen is reported with the old state's details.
        if (old is RequireSignatureState && newState is CancelingState) {
            sendPaymentEvent(
                "Card",
                "CancelledSignature",
                old.info,
                old.readerInfo,
                entryMode = old.cardEntryMode
            )
        }
        // Reaching the signature request straight from authorizing is reported as a PIN bypass,
        // with canBypass set to true. The same transition also sends CompletedAuthorizing further
        // down.
        if (old is AuthorizingState && newState is RequireSignatureState) {
            sendPaymentEvent(
                "Card",
                "BypassedPin",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode,
                canBypass = true
            )
        }
        if (old !is RemoveCardState && newState is RemoveCardState) {
            sendPaymentEvent(
                "Card",
                "ViewedRemoveCard",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode
            )
        }
        // A removal that ends in completion uses the new state's details, while one that ends in
        // failure (below) uses the old state's details.
        if (old is RemoveCardState && newState is CompletedState) {
            sendPaymentEvent(
                "Reader",
                "RemovedCard",
                newState.info,
                newState.readerInfo,
                entryMode = newState.cardEntryMode
            )
        }
        if (old is RemoveCardState && newState is FailedState) {
            sendPaymentEvent(
                "Reader",
                "RemovedCard",
                old.info,
                old.readerInfo,
                entryMode = old.cardEntryMode
            )
        }
        // The approved payload adds the card payment UUID as paymentUuid.
        if (old !is CompletedState && newState is CompletedState) {
            sendPaymentEvent(
                "Background",
                "FinalizedPayment",
                newState.info,
                newState.readerInfo,
                approvedPayload = newState.payload,
                entryMode = newState.cardEntryMode,
                connectionType = newState.reader.connectionType
            )
        }
        // Leaving authorization always sends CompletedAuthorizing with the old state's details. On
        // failure the reason is attached, and for a server error its result text also goes into
        // "error". Any other outcome sends neither.
        if (old is AuthorizingState && newState !is AuthorizingState) {
            val failureReason: FailureReason2?
            val errorCode: String? = when (newState) {
                is FailedState -> {
                    failureReason = newState.reason
                    if (failureReason is FailureReason.ServerErrorFailure) {
                        failureReason.result
                    } else null
                }

                else -> null
            }
            sendPaymentEvent(
                "Card",
                "CompletedAuthorizing",
                old.info,
                old.readerInfo,
                failureReason = (newState as? FailedState)?.reason,
                entryMode = old.cardEntryMode,
                error = errorCode
            )
        }
        // Entering a failed state can send up to two events. A below-minimum failure, for example,
        // sends AmountBelowMinimum and then AbortedPayment, because that reason is not in the
        // cancel list.
        if (old !is FailedState && newState is FailedState) {
            val failureReason = newState.reason
            when (failureReason) {
                is FailureReason.BelowMinimumFailure -> {
                    sendPaymentEvent("Background", "AmountBelowMinimum", newState.info)
                }

                is FailureReason.AboveMaximumFailure -> {
                    sendPaymentEvent("Background", "AmountAboveMaximum", newState.info)
                }

                else -> {}
            }

            // A user cancel, an abort, a reader disconnect, or a server error whose result is
            // "USER_ABORTED" counts as a cancel by the user. Every other reason, including the
            // amount-limit failures, is reported as an aborted payment.
            val action = when {
                failureReason is FailureReason.UserCancelledFailure -> "CancelledByUser"
                failureReason is FailureReason.AbortedFailure -> "CancelledByUser"
                failureReason is FailureReason.ReaderDisconnectedFailure -> "CancelledByUser"
                (failureReason is FailureReason.ServerErrorFailure && failureReason.result == "USER_ABORTED") -> "CancelledByUser"
                else -> "AbortedPayment"
            }

            // Extra diagnostic log, only for an unknown failure (IllegalArgumentsFailure, which
            // shows the unknown-failure texts) and only when the user config lists this beta feature.
            if (action == "AbortedPayment" && failureReason is FailureReason.IllegalArgumentsFailure) {
                // Reads the observed config. With no config, or no beta feature list, nothing is
                // logged, but the analytics event below is still sent.
                userConfig?.userInfo?.betaFeatures?.let {
                    if (it.contains("payments-sdk-fast-contactless-android-6")) {
                        Logger2.create("FCDebugger").log(
                            "AbortedPayment",
                            ComponentException("AbortedPayment", failureReason.toString())
                        )
                    }
                }
            }

            // The reader may be null on a failed state, and then no readerConnectionType key is
            // written.
            sendPaymentEvent(
                "Background",
                action,
                newState.info,
                newState.readerInfo,
                failureReason = failureReason,
                connectionType = newState.reader?.connectionType
            )
        }

        // This is the only rule that passes tippingIsFromPreset, so this is where the preset and
        // selected-option keys get filled.
        if (old !is SelectingGratuityState && newState is SelectingGratuityState) {
            sendPaymentEvent(
                "Card",
                "SelectedInAppTipping",
                newState.info,
                newState.readerInfo,
                tippingAmount = newState.gratuity,
                tippingIsFromPreset = newState.isFromPreset,
                tippingType = newState.mode
            )
        }

        if (old !is BluetoothDisabledState && newState is BluetoothDisabledState) {
            sendPaymentEvent(
                "Background",
                "ViewedBluetoothDisabled",
                newState.info
            )
        }
    }

    /**
     * Sends each gratuity sink event to its own builder; none of these events goes through
     * sendPaymentEvent.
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
     * Sent for a purchase info event. The payload holds only the version string and the
     * transaction info, and the page is "Reader".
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
                payload = data
            )
        )
    }

    /**
     * An abort result carries only the session id and the abort flag. The recovery fields are
     * passed as null, so sendEvent leaves them out.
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
     * A recovery result carries the recovery flag and the transaction status text, with no abort
     * flag.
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

    /**
     * Reader details shared by several payloads: a type identifier built from the model and the
     * reader's capabilities, the software version name and the serial number.
     */
    private fun addReaderInfo(data: JsonObject2, info: ReaderInfo) {
        data.putString("readerType", info.model.getIdentifier(info.capabilities))
        data.putString("readerVersion", info.software.softwareVersionName)
        data.putString("serialNumber", info.serial)
    }

    private fun addTransactionInfo(data: JsonObject2, info: PaymentParams) {
        // The session id is written in its string form.
        data.putString("paymentSessionId", info.id.toString())
        // The reference goes through putOpt rather than putString, so a missing one is left out.
        data.putOpt("reference", info.reference?.id)
        // This is the base amount from the params; a tip total is sent separately as totalAmount.
        data.putLong("amount", info.amount)
    }

    private fun addTotalAmount(data: JsonObject2, totalAmount: Long) {
        data.putLong("totalAmount", totalAmount)
    }

    /**
     * Builder for session results that have no PaymentParams. It keys the payload by the client
     * session id and writes each nullable status only when it is set.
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
     * Public, and also reached from onEvent. It reports a finished tip choice under the
     * ReaderGratuity subdomain, writing the status by its enum name and the tip state's method,
     * screen, style and option as strings.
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
            putString("tippingMethod", tippingCompletedEvent.paymentMethod.toString())
            putString("tippingScreen", tippingCompletedEvent.screen.toString())
            putString("tippingStyle", tippingCompletedEvent.style.toString())
            putString("tippingOptionNumber", tippingCompletedEvent.option.toString())
            // The amount is written as a number, unlike the other tip state fields.
            putLong("tippingAmount", tippingCompletedEvent.amount)
        }

        analytics.track(
            AnalyticsEvent2(
                domain = "Payments",
                subdomain = "ReaderGratuity",
                page = "Gratuity",
                action = "CompletedGratuitySelection",
                payload = data,
            )
        )
    }

    /**
     * Public. It maps each tip event to an action name and adds only the fields that event
     * carries.
     */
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

        // The when is used as an expression, so it must cover every TipEvent case. It returns the
        // action name and adds keys to data along the way.
        val action = when (tippingEvent) {
            is TipEvent.AddTipClicked -> {
                data.putString("tippingMethod", tippingEvent.method.toString())
                "SelectedAddTip"
            }

            is TipEvent.AmountError -> {
                data.putString("tippingStyle", tippingEvent.style.toString())
                data.putString("tippingError", tippingEvent.error.toString())
                "TippingAmountError"
            }

            is TipEvent.ExtraAmountStyleChanged -> {
                data.putString("tippingStyle", tippingEvent.style.toString())
                "ChangedCustomTipStyle"
            }

            is TipEvent.GoBackClicked -> {
                data.putString("tippingScreen", tippingEvent.screen.toString())
                data.putString("tippingStyle", tippingEvent.style.toString())
                "ClickedGoBack"
            }

            is TipEvent.PayWithError -> {
                data.putString("tippingStyle", tippingEvent.style.toString())
                data.putString("tippingError", tippingEvent.error.toString())
                "PayWithError"
            }

            is TipEvent.TipCleared -> {
                data.putString("tippingScreen", tippingEvent.screen.toString())
                data.putString("tippingStyle", tippingEvent.style.toString())
                "ClearedCustomTip"
            }

            TipEvent.CustomTipClicked -> {
                "SelectedCustomTip"
            }

            // UnknownEvent maps to a marker action, which the check below uses to skip sending.
            TipEvent.UnknownEvent -> {
                "Unknown"
            }
        }
        // Unknown events are dropped here, so their payload is built but never tracked.
        if (action != "Unknown") {
            analytics.track(
                AnalyticsEvent2(
                    domain = "Payments",
                    subdomain = "ReaderGratuity",
                    page = "Gratuity",
                    action = action,
                    payload = data,
                )
            )
        }
    }
}
