/*
 * Shared helpers for this package: null-returning JSON lookups, UTC date parsing, ApiResponse2
 * extensions that pair each response type with its parser, and a copy of ApprovedPayload with a
 * new card payment UUID. Parsers call getString, getJsonArray and parseDate. Callers holding an
 * ApiResponse2 use the request functions, each of which hands a newly created parser to parseWith.
 */
package cardreader.payment.json

import app.cardpayment.ApprovedPayload
import app.remote.ApiResponse2
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundPayload
import json.JsonArray
import json.JsonObject2
import app.logging3.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private fun JsonObject2.getJsonArrayValue(key: String): JsonArray? {
    return optJsonArray(key)
}

/**
 * The null default makes a missing key come back as null, which the parsers' elvis checks turn
 * into IOExceptions for required fields.
 */
private fun JsonObject2.getStringValue(key: String): String? {
    return this.optString(key, null)
}

private fun String.parseDateUtc(): Date? {
    return try {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared between callers. The pattern requires milliseconds and a zone designator.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        // The parsed zone offset in the string decides the instant; UTC applies only where the
        // input leaves the zone unset.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        sdf.parse(this)
    } catch (e: ParseException) {
        // Parse failures are logged and turned into null, so a bad date never fails the
        // surrounding parse.
        Logger.forTag("CardPaymentJson").error("Failed to parse date $this", e)

        null
    }
}

/**
 * These internal wrappers give the parsers in this package access to the private JsonObject2
 * extensions.
 */
internal fun getJsonArray(json: JsonObject2, key: String): JsonArray? = json.getJsonArrayValue(key)

internal fun getString(json: JsonObject2, key: String): String? = json.getStringValue(key)

internal fun parseDate(value: String) = value.parseDateUtc()


/**
 * originalAmount does not come from the response; the caller supplies it and RefundPayloadParser
 * copies it into the RefundPayload.
 */
internal fun ApiResponse2.requestRefund(originalAmount: Long): RefundPayload =
    parseWith(RefundPayloadParser(originalAmount))

/**
 * Each request function below builds a new parser per call, so no parser state carries over
 * between responses.
 */
internal fun ApiResponse2.requestCardPaymentUuid(): CardPaymentUuid =
    parseWith(CardPaymentUuidParser())

internal fun ApiResponse2.requestPayment(): ApprovedPayload =
    parseWith(EmvPaymentParser())

internal fun ApiResponse2.requestEmvCommands(): EmvCommandList =
    parseWith(EmvCommandsParser())

internal fun ApiResponse2.requestEmvConversation(): EmvCommandState =
    parseWith(EmvCommandStateParser())

internal fun ApiResponse2.requestEmvStatus(): EmvStatusDetails =
    parseWith(EmvStatusDetailsParser())

internal fun ApiResponse2.requestEmvResult(): EmvResult =
    parseWith(EmvResultParser())

/**
 * Named arguments make property order irrelevant here, unlike EmvPaymentParser's positional call.
 * Only cardPaymentUUID changes, and every other value is taken from the receiver.
 */
internal fun ApprovedPayload.copyWithUuid(uuid: String) =
    ApprovedPayload(
        state = state,
        amount = amount,
        result = result,
        signatureRequired = signatureRequired,
        signatureOptional = signatureOptional,
        signaturePermissive = signaturePermissive,
        cardHolderName = cardHolderName,
        cardLastDigits = cardLastDigits,
        applicationIdentifier = applicationIdentifier,
        cardHash = cardHash,
        referenceNumber = referenceNumber,
        cardType = cardType,
        tsi = tsi,
        cardPaymentEntryMode = cardPaymentEntryMode,
        cardholderVerificationMethod = cardholderVerificationMethod,
        tvr = tvr,
        cardIssuingBank = cardIssuingBank,
        maskedPan = maskedPan,
        applicationName = applicationName,
        authorizationCode = authorizationCode,
        cardPaymentUUID = uuid,
        suggestionEmail = suggestionEmail,
        suggestionPhone = suggestionPhone,
        suggestionPhoneCountryCode = suggestionPhoneCountryCode,
        installmentAmount = installmentAmount,
        nrOfInstallments = nrOfInstallments,
        mxFiid = mxFiid,
        mxCardType = mxCardType,
        mxPaymentMethodCode = mxPaymentMethodCode,
        reference = reference
    )
