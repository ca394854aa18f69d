/*
 * Handles the backend reply to a card payment request for one command id. A valid reply becomes a
 * DataReceived reader event whose payload is basePayload copied with the card payment uuid from
 * the reply. Any other outcome goes to failedCommand with a FailureReason. onResponse checks the
 * HTTP result, the body, the parsed status and the parsed success flag in that order, and
 * onFailure handles requests that got no response.
 */
package com.torlatro.sdk.feature.cardreader.payment

import cardreader.CommandHandler
import cardreader.Translations
import cardreader.payment.json.copyWithUuid
import cardreader.payment.json.requestCardPaymentUuid
import java.io.IOException
import java.net.HttpURLConnection

internal class PaymentResponseHandler(
    private val id: java.util.UUID,
    private val logger: app.logging3.Logger,
    private val reader: CommandHandler,
    private val responseParser: app.remote.ResponseParserFactory,
    private val translations: Translations,
    private val basePayload: app.cardpayment.ApprovedPayload,
    private val failedCommand: (java.util.UUID, com.torlatro.sdk.feature.cardreader.payment.FailureReason) -> Unit,
) : app.remote.ApiClient.Callback2 {

    override fun onResponse(response: app.remote.ApiClient.Response2) {
        try {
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
            // An HTTP 200 reply can still carry another status in its parsed body. For example,
            // status 503 reports a server error and, being in 500..599, also closes the response.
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
            val payload = basePayload.copyWithUuid(details.cardPaymentUuid)
            reader.handle(ReaderEvent.DataReceived(id, payload))
        } catch (e: IOException) {
            logger.error("Response processing failed", e)
            failedCommand(id, FailureReason.NetworkFailure(translations = translations))
        }
    }

    override fun onFailure(error: IOException) {
        logger.error("Request failed", error)
        failedCommand(id, FailureReason.NetworkFailure(translations = translations))
    }
}
