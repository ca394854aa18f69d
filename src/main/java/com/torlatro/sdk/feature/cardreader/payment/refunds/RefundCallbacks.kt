package com.torlatro.sdk.feature.cardreader.payment.refunds

import app.logging3.Logger as Logger2
import app.remote.ApiClient
import app.remote.ApiResponse2
import app.remote.ResponseParserFactory
import cardreader.Translations
import cardreader.payment.json.CardPaymentPayloadParser
import cardreader.payment.json.RefundPayloadParser
import json.JsonObject2
import java.io.IOException
import java.net.HttpURLConnection

/**
 * The backend answer as a parsed body, or null when the call itself failed: a transport error
 * (HTTP status), an empty body, or a body whose own status is not OK or that reports no success.
 * A body that cannot be parsed throws IOException.
 */
@Throws(IOException::class)
private fun ApiClient.Response2.parsedOrNull(parser: ResponseParserFactory): ApiResponse2? {
    if (!isSuccessful()) return null
    val json = body
    if (json.isNullOrEmpty()) return null
    val parsed = parser.parse(json)
    if (parsed.status != HttpURLConnection.HTTP_OK) {
        // A server error body is closed here, as the payment callbacks do.
        if (parsed.status in 500..599) close()
        return null
    }
    return if (parsed.isSuccessful()) parsed else null
}

/**
 * Answers the card payment look-up: the payment goes on to the refundable check through
 * onRetrieved. 401 is NotAuthorized, 404 and an answer without payment NotFound, a transport
 * failure NetworkError, anything else TechnicalError.
 */
internal class RetrieveCardPaymentCallback(
    private val referenceId: String,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>,
    private val parser: CardPaymentPayloadParser,
    private val onRetrieved: (CardPaymentPayload, RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>) -> Unit,
    private val responseParser: ResponseParserFactory = ResponseParserFactory.create(),
) : ApiClient.Callback2 {

    override fun onResponse(response: ApiClient.Response2) {
        Logger2.refundBackend.log("App <- Backend [RetrieveCardPayment:$referenceId] http code: ${response.code}")
        when (response.code) {
            HttpURLConnection.HTTP_UNAUTHORIZED ->
                return callback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
            HttpURLConnection.HTTP_NOT_FOUND ->
                return callback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
        }
        try {
            val parsed = response.parsedOrNull(responseParser)
                ?: return callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
            onRetrieved(parsed.parseWith(parser), callback)
        } catch (e: IOException) {
            Logger2.refundBackend.error("Card payment answer could not be read", e)
            callback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
        }
    }

    override fun onFailure(error: IOException) {
        Logger2.refundBackend.error("Card payment request failed", error)
        callback.onFailure(RetrieveCardPaymentFailureReason.NetworkError(translations))
    }
}

/**
 * Answers the refundable check: the retrieved payment is handed on with the backend's refundable
 * flag. Failures are reported as in RetrieveCardPaymentCallback.
 */
internal class CheckRefundableCallback(
    private val cardPaymentPayload: CardPaymentPayload,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>,
    private val responseParser: ResponseParserFactory = ResponseParserFactory.create(),
) : ApiClient.Callback2 {

    private object RefundableParser : ApiResponse2.JsonParser<Boolean> {
        override fun parse(json: JsonObject2): Boolean = json.optBoolean("refundable", false)
    }

    override fun onResponse(response: ApiClient.Response2) {
        Logger2.refundBackend.log("App <- Backend [CheckRefundable:${cardPaymentPayload.transactionId}] http code: ${response.code}")
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return callback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
        }
        try {
            val parsed = response.parsedOrNull(responseParser)
                ?: return callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
            callback.onSuccess(CardPaymentPayload(cardPaymentPayload, parsed.parseWith(RefundableParser)))
        } catch (e: IOException) {
            Logger2.refundBackend.error("Refundable answer could not be read", e)
            callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
        }
    }

    override fun onFailure(error: IOException) {
        Logger2.refundBackend.error("Refundable request failed", error)
        callback.onFailure(RetrieveCardPaymentFailureReason.NetworkError(translations))
    }
}

/**
 * Answers the refund request of one RefundInfo: Completed with the refund payload, or Failed with
 * the reason (401 NotAuthorized, 404 NotFound, a transport failure NetworkError, anything else
 * Failed).
 */
internal class RefundCallback(
    private val refundInfo: RefundInfo,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<RefundPayload, RefundFailureReason>,
    private val responseParser: ResponseParserFactory = ResponseParserFactory.create(),
) : ApiClient.Callback2 {

    override fun onResponse(response: ApiClient.Response2) {
        Logger2.refundBackend.log("App <- Backend [Refund] http code: ${response.code}")
        when (response.code) {
            HttpURLConnection.HTTP_UNAUTHORIZED ->
                return callback.onFailure(RefundFailureReason.NotAuthorized(translations))
            HttpURLConnection.HTTP_NOT_FOUND ->
                return callback.onFailure(RefundFailureReason.NotFound(translations))
        }
        try {
            val parsed = response.parsedOrNull(responseParser)
                ?: return callback.onFailure(RefundFailureReason.Failed(translations))
            callback.onSuccess(parsed.parseWith(RefundPayloadParser(refundInfo.cardPayment.amount)))
        } catch (e: IOException) {
            Logger2.refundBackend.error("Refund answer could not be read", e)
            callback.onFailure(RefundFailureReason.TechnicalError(translations))
        }
    }

    override fun onFailure(error: IOException) {
        Logger2.refundBackend.error("Refund request failed", error)
        callback.onFailure(RefundFailureReason.NetworkError(translations))
    }
}
