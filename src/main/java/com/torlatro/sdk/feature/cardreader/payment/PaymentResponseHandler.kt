package com.torlatro.sdk.feature.cardreader.payment

import cardreader.CommandHandler
import cardreader.Translations
import paymentjson.copyWithUuid
import paymentjson.requestCardPaymentUuid
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Backend callback for one payment id. Every failure path reports through failedCommand with that
 * id. Only a fully successful response reaches the reader.
 */
internal class PaymentResponseHandler(
    private val id: java.util.UUID,
    private val logger: logging.Logger,
    private val reader: CommandHandler,
    private val responseParser: app.remote.ResponseParserFactory,
    private val translations: Translations,
    private val basePayload: app.cardpayment.ApprovedPayload,
    private val failedCommand: (java.util.UUID, com.torlatro.sdk.feature.cardreader.payment.FailureReason) -> Unit,
) : app.remote.ApiClient.Callback2 {

    override fun onResponse(response: app.remote.ApiClient.Response) {
        try {
            // The transport status is checked before the body is read. An empty or null body is
            // reported apart from a parse result.
            if (!response.isSuccessful()) {
                logger.debug("App <- Backend http code: ${response.code}")
                return failedCommand(id, FailureReason.ServerErrorFailure(translations, null))
            }
            val body = response.body
            logger.debug("App <- Backend $body")
            if (body.isNullOrEmpty()) {
                return failedCommand(id, FailureReason.EmptyResponseFailure(translations = translations))
            }
            val apiResponse = responseParser.parse(body)
            // The status inside the parsed body can fail even when the HTTP call succeeded. It is
            // reported the same way as an HTTP error.
            if (apiResponse.status != HttpURLConnection.HTTP_OK) {
                failedCommand(id, FailureReason.ServerErrorFailure(translations, null))
                if (apiResponse.status in 500..599) {
                    response.close() // close the response (manually) if there was a server error
                }
                return
            }
            if (!apiResponse.isSuccessful()) {
                return failedCommand(id, FailureReason.NoResultFailure(translations = translations))
            }
            val details = apiResponse.requestCardPaymentUuid()
            // The reader gets the base payload with the card payment UUID from the response copied
            // in.
            val payload = basePayload.copyWithUuid(details.cardPaymentUuid)
            reader.handle(PaymentCommand.DataReceived(id, payload))
        } catch (e: IOException) {
            logger.error("Response processing failed", e)
            failedCommand(id, FailureReason.NetworkFailure(translations = translations))
        }
    }

    override fun onFailure(e: IOException) {
        logger.error("Request failed", e)
        failedCommand(id, FailureReason.NetworkFailure(translations = translations))
    }
}
