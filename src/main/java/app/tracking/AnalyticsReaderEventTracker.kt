/*
 * Turns each ReaderEvent into one analytics record. track() dispatches on the event subtype to a
 * private track* helper. That helper fixes the domain, subdomain, page and action strings from the
 * companion constants and forwards the event's payload to one of four send* builders. Each builder
 * creates a fresh JsonObject2, always writes SDK_VERSION under "sdkVersionV2", adds only the
 * optional fields it was handed, and passes the four names plus the payload to
 * AnalyticsTracker.track. Settings, pairing and help events use sendReaderEvent, payment events
 * use sendPaymentEvent, and tipping screens use sendTippingSettingsEvent or sendTipOptionEvent.
 * The class holds no state besides the injected tracker, so calls need no particular order.
 */
package app.tracking

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import app.cardpayment.EntryMode
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import app.tracking.ReaderEventTracker.ReaderEvent
import asn1.CardReaderState
import com.torlatro.sdk.feature.cardreader.payment.PaymentParams
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import json.JsonObject2
import readers.pairing.DirectPairData

/**
 * Implements ReaderEventTracker by calling analytics.track directly from track, with no buffering,
 * filtering or deduplication here, so each call produces exactly one record.
 */
class AnalyticsReaderEventTracker(private val analytics: AnalyticsTracker) : ReaderEventTracker {
    companion object {
        /**
         * Read by all four send* builders, so changing it changes the sdkVersionV2 field of every
         * event this class emits.
         */
        private const val SDK_VERSION = "2.24.2"

        /**
         * DOMAIN_CARD_READER is the default domain of sendReaderEvent, while DOMAIN_PAYMENTS is
         * passed explicitly by both payment helpers because sendPaymentEvent has no default
         * domain.
         */
        private const val DOMAIN_CARD_READER = "CardReader"
        private const val DOMAIN_PAYMENTS = "Payments"
        private const val SUBDOMAIN_SETTINGS = "Settings"
        private const val SUBDOMAIN_PAIRING = "Pairing"
        private const val SUBDOMAIN_CARD = "Card"

        /**
         * Page names become the third field of AnalyticsEvent2. The help page is shared by the
         * buy-reader and contact-support clicks, and the forget popup is shared by its view and
         * click events.
         */
        private const val PAGE_READER_LIST = "ReaderList"
        private const val PAGE_READER_DETAILS = "ReaderDetails"
        private const val PAGE_FORGET_POPUP = "ForgetPopup"
        private const val PAGE_WIZARD = "Wizard"
        private const val PAGE_PAYMENT_CARD = "Card"
        private const val PAGE_PAYMENT_BACKGROUND = "Background"
        private const val PAGE_HELP = "HelpView"
        private const val PAGE_DIRECT_PAIR = "DirectPair"
        /**
         * PAGE_TIPPING is the default page of sendTippingSettingsEvent, so the tipping helpers
         * that pass no page (viewed, read more, refund tipping, selected style) are all reported
         * on it.
         */
        private const val PAGE_TIPPING = "TippingSettings"
        private const val PAGE_PREDEFINED_TIP = "PredefinedTip"
        private const val PAGE_CUSTOM_TIP = "CustomTip"
        private const val PAGE_EDIT_PREDEFINED_TIP = "EditPredefinedTip"

        /**
         * Reused by both the wizard and the help buy-reader helpers; only the page field tells
         * those two events apart.
         */
        private const val ACTION_CLICKED_BUY_READER = "ClickedBuyReader"
        private const val ACTION_CLICKED_CONTACT_SUPPORT = "ClickedContactSupport"
        private const val ACTION_CLICKED_FORGET_READER = "ClickedForgetReader"
        private const val ACTION_VIEWED_READER_LIST = "ViewedReaderList"
        private const val ACTION_VIEWED_READER_DETAILS = "ViewedReaderDetails"
        private const val ACTION_VIEWED_FORGET_POPUP = "ViewedForgetPopup"
        private const val ACTION_ERASED_SIGNATURE = "ErasedSignature"
        private const val ACTION_CANCELLED_BY_USER = "CancelledByUser"
        private const val ACTION_VIEWED_DIRECT_PAIR_POWERED_OFF = "ViewedDirectPairReaderPoweredOff"
        private const val ACTION_VIEWED_READER_ALREADY_CONNECTED = "ViewedReaderAlreadyConnected"
        private const val ACTION_CLICKED_CONNECT_NEW_READER = "ClickedConnectNewReader"
        private const val ACTION_CLICKED_KEEP_CURRENT_READER = "ClickedKeepCurrentReader"
        /**
         * Three tipping actions share the same string, so only the page sent with them
         * (TippingSettings, CustomTip, PredefinedTip) distinguishes those events in the output.
         */
        private const val ACTION_VIEWED_TIPPING = "Viewed"
        private const val ACTION_REFUND_TIPPING_ACTIVATED = "RefundTippingActivated"
        private const val ACTION_CLICKED_READ_MORE = "ClickedReadMore"
        private const val ACTION_VIEWED_CUSTOM_TIP = "Viewed"
        private const val ACTION_VIEWED_PREDEFINED_TIP = "Viewed"
        private const val ACTION_CLICKED_EDIT_PREDEFINED_TIP_OPTIONS = "ClickedEditTipOptions"
        private const val ACTION_FAILED_EDIT_TIP_VALIDATION = "FailedEditTipValidation"
        private const val ACTION_CLICKED_SELECTED_STYLE = "ClickedSelectedStyle"

        /**
         * Written as the "reason" field only by the in-app PIN cancellation event.
         */
        private const val REASON_PIN_CANCELLED_IN_APP = "PinCancelledInApp"
    }

    /**
     * The when has no else branch, so it compiles only while every ReaderEvent subtype has a
     * branch, and a new subtype cannot be silently dropped. Object subtypes match by equality,
     * while class subtypes use is so that their properties are smart-cast for the helper call.
     */
    override fun track(event: ReaderEvent) {
        when (event) {
            ReaderEvent.ClickedBuyReaderInWizard -> trackBuyReaderInWizardClicked()
            is ReaderEvent.ViewedReaderList -> trackReaderListViewed(event.states)
            is ReaderEvent.ViewedReaderDetails -> trackReaderDetailsViewed(event.state)
            is ReaderEvent.ViewedForgetPopup -> trackForgetPopupViewed(event.state)
            is ReaderEvent.ClickedForgetReader -> trackForgetReaderClicked(event.state)
            is ReaderEvent.ErasedSignature -> trackSignatureErased(event.info, event.readerInfo)
            ReaderEvent.ClickedBuyReaderInHelp -> trackBuyReaderInHelpClicked()
            ReaderEvent.ClickedContactSupport -> trackContactSupportClicked()
            is ReaderEvent.PinCancelledInApp -> trackPinCancelledInApp(event.info)
            is ReaderEvent.ViewedDirectPairPoweredOff -> trackDirectPairPoweredOffViewed(event.directPairData)
            is ReaderEvent.ViewedReaderAlreadyConnected -> trackAlreadyConnectedViewed(event.directPairData)
            is ReaderEvent.ClickedConnectNewReader -> trackConnectNewReaderClicked(event.directPairData)
            is ReaderEvent.ClickedKeepCurrentReader -> trackKeepCurrentReaderClicked(event.directPairData)
            is ReaderEvent.ViewedTipping -> trackTippingViewed(event.isTippingOn, event.readerModel)
            is ReaderEvent.ClickedReadMore -> trackReadMoreClicked(event.isTippingOn, event.readerModel)
            is ReaderEvent.RefundTippingActivated -> trackRefundTippingActivated(
                event.isRefundTippingOn,
                event.readerModel
            )

            is ReaderEvent.ViewedCustomTip -> trackCustomTipViewed(event.readerModel)
            is ReaderEvent.ViewedPredefinedTip -> trackPredefinedTipViewed(event.readerModel)
            is ReaderEvent.FailedEditTipValidation -> trackTipValidationFailed(
                event.optionNumber,
                event.errorType,
                event.value,
                event.readerModel
            )
            is ReaderEvent.ClickedEditPredefinedTipOptions -> trackEditPredefinedTipOptionsClicked(
                event.readerModel
            )
            is ReaderEvent.ClickedSelectedStyle -> trackSelectedStyleClicked(event.style, event.readerModel)
        }
    }

    /**
     * Carries no payload beyond the SDK version; the card-reader domain comes from
     * sendReaderEvent's default.
     */
    private fun trackBuyReaderInWizardClicked() = sendReaderEvent(
        subdomain = SUBDOMAIN_PAIRING,
        page = PAGE_WIZARD,
        action = ACTION_CLICKED_BUY_READER
    )

    private fun trackContactSupportClicked() = sendReaderEvent(
        subdomain = SUBDOMAIN_PAIRING,
        page = PAGE_HELP,
        action = ACTION_CLICKED_CONTACT_SUPPORT
    )

    private fun trackBuyReaderInHelpClicked() = sendReaderEvent(
        subdomain = SUBDOMAIN_PAIRING,
        page = PAGE_HELP,
        action = ACTION_CLICKED_BUY_READER
    )

    /**
     * Shares the forget popup page with trackForgetPopupViewed, and both add readerType,
     * serialNumber and connectionState taken from the given state.
     */
    private fun trackForgetReaderClicked(state: CardReaderState) = sendReaderEvent(
        subdomain = SUBDOMAIN_SETTINGS,
        page = PAGE_FORGET_POPUP,
        action = ACTION_CLICKED_FORGET_READER,
        readerState = state
    )

    /**
     * Reports only the list size as readersCount and no per-reader details; for example, an empty
     * list sends readersCount 0 and a list of three sends 3.
     */
    private fun trackReaderListViewed(states: List<CardReaderState>) = sendReaderEvent(
        subdomain = SUBDOMAIN_SETTINGS,
        page = PAGE_READER_LIST,
        action = ACTION_VIEWED_READER_LIST,
        readerCount = states.size
    )

    private fun trackReaderDetailsViewed(state: CardReaderState) = sendReaderEvent(
        subdomain = SUBDOMAIN_SETTINGS,
        page = PAGE_READER_DETAILS,
        action = ACTION_VIEWED_READER_DETAILS,
        readerState = state
    )

    private fun trackForgetPopupViewed(state: CardReaderState) = sendReaderEvent(
        subdomain = SUBDOMAIN_SETTINGS,
        page = PAGE_FORGET_POPUP,
        action = ACTION_VIEWED_FORGET_POPUP,
        readerState = state
    )

    /**
     * Adds the payment fields through addPaymentInfo and the reader's type, version and serial
     * through addReaderInfo, but sends no reason or entry mode.
     */
    private fun trackSignatureErased(info: PaymentConfig, readerInfo: ReaderInfo) = sendPaymentEvent(
        domain = DOMAIN_PAYMENTS,
        subdomain = SUBDOMAIN_CARD,
        page = PAGE_PAYMENT_CARD,
        action = ACTION_ERASED_SIGNATURE,
        paymentConfig = info,
        readerInfo = readerInfo
    )

    /**
     * Passes no reader info, so the payload holds only the SDK version, the payment fields and
     * reason PinCancelledInApp under the generic CancelledByUser action.
     */
    private fun trackPinCancelledInApp(info: PaymentConfig) = sendPaymentEvent(
        domain = DOMAIN_PAYMENTS,
        subdomain = SUBDOMAIN_CARD,
        page = PAGE_PAYMENT_BACKGROUND,
        action = ACTION_CANCELLED_BY_USER,
        paymentConfig = info,
        reason = REASON_PIN_CANCELLED_IN_APP
    )

    /**
     * The four direct-pair helpers differ only in their action. Each one adds the pair type's enum
     * name as directPairType and the model's base identifier as readerType.
     */
    private fun trackDirectPairPoweredOffViewed(directPairData: DirectPairData) = sendReaderEvent(
        subdomain = SUBDOMAIN_PAIRING,
        page = PAGE_DIRECT_PAIR,
        action = ACTION_VIEWED_DIRECT_PAIR_POWERED_OFF,
        directPairData = directPairData
    )

    private fun trackAlreadyConnectedViewed(directPairData: DirectPairData) = sendReaderEvent(
        subdomain = SUBDOMAIN_PAIRING,
        page = PAGE_DIRECT_PAIR,
        action = ACTION_VIEWED_READER_ALREADY_CONNECTED,
        directPairData = directPairData
    )

    private fun trackConnectNewReaderClicked(directPairData: DirectPairData) = sendReaderEvent(
        subdomain = SUBDOMAIN_PAIRING,
        page = PAGE_DIRECT_PAIR,
        action = ACTION_CLICKED_CONNECT_NEW_READER,
        directPairData = directPairData
    )

    private fun trackKeepCurrentReaderClicked(directPairData: DirectPairData) = sendReaderEvent(
        subdomain = SUBDOMAIN_PAIRING,
        page = PAGE_DIRECT_PAIR,
        action = ACTION_CLICKED_KEEP_CURRENT_READER,
        directPairData = directPairData
    )

    /**
     * Tipping helpers report readerType from getBaseIdentifier, not from the capability-aware
     * getIdentifier used when a full reader state or ReaderInfo is available.
     */
    private fun trackTippingViewed(tippingOn: Boolean, readerModel: ReaderModel) = sendTippingSettingsEvent(
        action = ACTION_VIEWED_TIPPING,
        isTippingOn = tippingOn,
        readerType = readerModel.getBaseIdentifier()
    )

    private fun trackReadMoreClicked(tippingOn: Boolean, readerModel: ReaderModel) = sendTippingSettingsEvent(
        action = ACTION_CLICKED_READ_MORE,
        isTippingOn = tippingOn,
        readerType = readerModel.getBaseIdentifier()
    )

    /**
     * Only isRefundTippingOn is set, so the payload has no isTippingOn key because that argument
     * stays null and is skipped.
     */
    private fun trackRefundTippingActivated(refundTippingOn: Boolean, readerModel: ReaderModel) =
        sendTippingSettingsEvent(
            action = ACTION_REFUND_TIPPING_ACTIVATED,
            readerType = readerModel.getBaseIdentifier(),
            isRefundTippingOn = refundTippingOn
        )

    private fun trackCustomTipViewed(readerModel: ReaderModel) = sendTippingSettingsEvent(
        page = PAGE_CUSTOM_TIP,
        action = ACTION_VIEWED_CUSTOM_TIP,
        readerType = readerModel.getBaseIdentifier()
    )

    private fun trackPredefinedTipViewed(readerModel: ReaderModel) = sendTippingSettingsEvent(
        page = PAGE_PREDEFINED_TIP,
        action = ACTION_VIEWED_PREDEFINED_TIP,
        readerType = readerModel.getBaseIdentifier()
    )

    /**
     * This is the only event routed through sendTipOptionEvent. A null value is left out of the
     * payload; for example, option 2 failing with no entered value sends only optionNumber 2,
     * errorType and readerType besides the SDK version.
     */
    private fun trackTipValidationFailed(
        optionNumber: Int,
        errorType: String,
        value: Int?,
        readerModel: ReaderModel
    ) = sendTipOptionEvent(
        page = PAGE_EDIT_PREDEFINED_TIP,
        action = ACTION_FAILED_EDIT_TIP_VALIDATION,
        optionNumber = optionNumber,
        errorType = errorType,
        value = value,
        readerType = readerModel.getBaseIdentifier()
    )

    private fun trackEditPredefinedTipOptionsClicked(readerModel: ReaderModel) = sendTippingSettingsEvent(
        page = PAGE_PREDEFINED_TIP,
        action = ACTION_CLICKED_EDIT_PREDEFINED_TIP_OPTIONS,
        readerType = readerModel.getBaseIdentifier()
    )

    /**
     * The style string is forwarded unchanged as the "style" key, with the page defaulting to the
     * tipping settings page.
     */
    private fun trackSelectedStyleClicked(style: String, readerModel: ReaderModel) = sendTippingSettingsEvent(
        action = ACTION_CLICKED_SELECTED_STYLE,
        style = style,
        readerType = readerModel.getBaseIdentifier()
    )

    /**
     * readerType here comes from model.getIdentifier(capabilities), while the tipping and direct
     * pair events use model.getBaseIdentifier().
     */
    private fun addReaderInfo(json: JsonObject2, readerInfo: ReaderInfo) {
        json.putString("readerType", readerInfo.model.getIdentifier(readerInfo.capabilities))
        json.putString("readerVersion", readerInfo.software.softwareVersionName)
        json.putString("serialNumber", readerInfo.serial)
    }

    private fun addPaymentInfo(json: JsonObject2, paymentParams: PaymentParams) {
        // The session id is written in its toString form. The reference is the only field here
        // that may be null, so it goes through putNullableString rather than putString.
        json.putString("paymentSessionId", paymentParams.id.toString())
        json.putNullableString("reference", paymentParams.reference?.apiReference)
        // The amount is written as a Long exactly as PaymentParams holds it, with no unit
        // conversion here.
        json.putLong("amount", paymentParams.amount)
    }

    private fun getEntryModeName(entryMode: EntryMode): String {
        return when (entryMode) {
            EntryMode.Chip -> "EMV"
            EntryMode.Magstripe -> "MAGSTRIPE"
            EntryMode.Contactless -> "CONTACTLESS_EMV"
        }
    }

    /**
     * Maps a reader state to the connectionState label: the disconnected and sleeping states keep
     * their names, and the updating state reports CONNECTED. The when has no else branch, so it
     * compiles only while these cases cover every CardReaderState.
     */
    private fun getConnectionState(state: CardReaderState): String {
        return when (state) {
            is CardReaderState.DisconnectedState -> "DISCONNECTED"
            is CardReaderState.SleepingState -> "SLEEPING"
            is CardReaderState.CardReaderUpdating -> "CONNECTED"
        }
    }

    /**
     * Builds payloads for settings, pairing and help events. Every argument after action is
     * optional and adds keys only when it is non-null. Example: trackReaderListViewed with three
     * states passes readerCount 3, so the payload is sdkVersionV2 plus readersCount 3.
     */
    private fun sendReaderEvent(
        domain: String = DOMAIN_CARD_READER,
        subdomain: String,
        page: String,
        action: String,
        readerState: CardReaderState? = null,
        readerCount: Int? = null,
        directPairData: DirectPairData? = null,
    ) {
        val json = JsonObject2().apply {
            putString("sdkVersionV2", SDK_VERSION)
            // From a full reader state, readerType uses the capability-aware getIdentifier,
            // whereas direct-pair data below reports the base identifier instead.
            readerState?.let {
                putString("readerType", it.reader.model.getIdentifier(it.reader.capabilities))
                putString("serialNumber", it.reader.serial)
                putString("connectionState", getConnectionState(it))
            }
            readerCount?.let { putInt("readersCount", it) }
            directPairData?.let {
                putString("directPairType", it.type.name)
                putString("readerType", it.model.getBaseIdentifier())
            }
        }
        // Domain, subdomain, page and action go positionally into AnalyticsEvent2 in that order,
        // so reordering these arguments would mislabel every event.
        analytics.track(AnalyticsEvent2(domain, subdomain, page, action, json))
    }

    /**
     * Every payment payload gets the session id, reference and amount from addPaymentInfo before
     * any of the optional reader or reason keys are added.
     */
    private fun sendPaymentEvent(
        domain: String,
        subdomain: String,
        page: String,
        action: String,
        paymentConfig: PaymentConfig,
        readerInfo: ReaderInfo? = null,
        entryMode: EntryMode? = null,
        reason: String? = null
    ) {
        val json = JsonObject2().apply {
            putString("sdkVersionV2", SDK_VERSION)
            addPaymentInfo(this, paymentConfig)
            readerInfo?.let { addReaderInfo(this, it) }
            entryMode?.let { putString("entryMode", getEntryModeName(it)) }
            reason?.let { putString("reason", it) }
        }
        analytics.track(AnalyticsEvent2(domain, subdomain, page, action, json))
    }

    /**
     * The defaults file tip-option events under domain Settings and subdomain Tipping, the same
     * pair that sendTippingSettingsEvent uses. optionNumber and errorType are always written,
     * while value and readerType are written only when non-null.
     */
    private fun sendTipOptionEvent(
        domain: String = SUBDOMAIN_SETTINGS,
        subdomain: String = "Tipping",
        page: String,
        action: String,
        optionNumber: Int,
        errorType: String,
        value: Int?,
        readerType: String?
    ) {
        val json = JsonObject2().apply {
            putString("sdkVersionV2", SDK_VERSION)
            putInt("optionNumber", optionNumber)
            putString("errorType", errorType)
            value?.let { putInt("value", value) }
            readerType?.let { putString("readerType", it) }
        }
        analytics.track(AnalyticsEvent2(domain, subdomain, page, action, json))
    }

    /**
     * Shared builder for the tipping screens; the page defaults to TippingSettings and each
     * nullable argument adds its key only when set. For example, trackSelectedStyleClicked yields
     * just sdkVersionV2, style and readerType.
     */
    private fun sendTippingSettingsEvent(
        domain: String = SUBDOMAIN_SETTINGS,
        subdomain: String = "Tipping",
        page: String = PAGE_TIPPING,
        action: String,
        readerState: CardReaderState? = null,
        isTippingOn: Boolean? = null,
        type: String? = null,
        style: String? = null,
        readerType: String? = null,
        isRefundTippingOn: Boolean? = null
    ) {
        val json = JsonObject2().apply {
            putString("sdkVersionV2", SDK_VERSION)
            readerState?.let {
                putString("readerType", it.reader.model.getIdentifier(it.reader.capabilities))
                putString("serialNumber", it.reader.serial)
                putString("connectionState", getConnectionState(it))
            }
            // The flags are nullable Booleans, so a false value is still sent, while an unset flag
            // leaves its key out entirely.
            isTippingOn?.let { putBoolean("isTippingOn", it) }
            isRefundTippingOn?.let { putBoolean("isRefundTippingOn", it) }
            type?.let { putString("type", it) }
            style?.let { putString("style", it) }
            readerType?.let { putString("readerType", it) }
        }
        analytics.track(AnalyticsEvent2(domain, subdomain, page, action, json))
    }
}
