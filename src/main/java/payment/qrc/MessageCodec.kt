/*
 * Turns incoming socket text into ServerMessage values and client requests into JSON. Parsing
 * checks for a ping action first, then picks the message by status and, for most statuses, also by
 * respondingTo. Unknown combinations give null, which callers drop. Numeric codes in ERROR
 * payloads map to SocketError kinds.
 */
package payment.qrc

import json.JsonObject2
import payment.qrc.ClientRequest.PongRequest
import payment.qrc.ClientRequest.SubscribeRequest
import payment.qrc.QrcSocketMachine.SocketError
import payment.qrc.ServerMessage.Completed
import payment.qrc.ServerMessage.Confirmed
import payment.qrc.ServerMessage.Failed
import payment.qrc.ServerMessage.Ping
import payment.qrc.ServerMessage.Processed
import payment.qrc.ServerMessage.Subscribed

/**
 * Codes 1011, 500 and 1012 have their own kinds; any other code is kept inside UnknownError, e.g.
 * 404 becomes UnknownError(404).
 */
private fun Int.toErrorType(): SocketError =
    when (this) {
        1011 -> SocketError.CaptureIssue
        500 -> SocketError.FailedToHandleError
        1012 -> SocketError.IllegalStateError
        else -> SocketError.UnknownError(this)
    }

internal fun String.parseResponse(): ServerMessage? {
    val json = JsonObject2(this)
    // A ping is recognised by its action alone, before status and respondingTo are read.
    if (json.optStringOrNull("action") == "PING") return Ping
    val respondingTo = json.optStringOrNull("respondingTo")
    val status = json.optStringOrNull("status")
    // OK, SCANNED, PROCESSED, COMPLETED, CANCELLED and CONFIRMED need a matching respondingTo,
    // while ERROR, FAILED and TIMED_OUT are accepted whatever respondingTo holds; SCANNED and
    // CONFIRMED both yield Confirmed. Payload fields such as qrcSessionUuid, ack_url and code are
    // read with get calls, unlike message, which uses opt calls and so may be null.
    return when (status) {
        "OK" -> when (respondingTo) {
            "SUBSCRIBE" -> Subscribed(
                sessionUuid = json.getJsonObject("payload").getString("qrcSessionUuid")
            )
            else -> null
        }
        "SCANNED" -> when (respondingTo) {
            "STATE_CHANGE" -> Confirmed
            else -> null
        }
        "PROCESSED" -> when (respondingTo) {
            "STATE_CHANGE" -> Processed
            else -> null
        }
        "COMPLETED" -> when (respondingTo) {
            "STATE_CHANGE" -> Completed(
                ack = json.getJsonObject("payload").getString("ack_url")
            )
            else -> null
        }
        "ERROR" -> Failed(
            type = json.getJsonObject("payload").getInt("code").toErrorType(),
            message = json.optJsonObject("payload")?.optString("message")
        )
        "CANCELLED" -> when (respondingTo) {
            "STATE_CHANGE" -> Failed(
                type = SocketError.CancelledError,
                message = json.optJsonObject("payload")?.optString("message")
            )
            else -> null
        }
        "FAILED" -> Failed(
            type = SocketError.FailedError,
            message = json.optJsonObject("payload")?.optString("message")
        )
        "TIMED_OUT" -> Failed(
            type = SocketError.TimeoutError,
            message = json.optJsonObject("payload")?.optString("message")
        )
        "CONFIRMED" -> when (respondingTo) {
            "STATE_CHANGE" -> Confirmed
            else -> null
        }
        else -> null
    }
}

/**
 * Builds a new JSON object on each call; a subscribe puts the session uuid under
 * payload.qrcSessionUuid, and a pong names PING in respondingTo.
 */
internal fun ClientRequest.serializeRequest(): JsonObject2 =
    when (this) {
        is SubscribeRequest ->
            JsonObject2().apply {
                this.put(
                    "action", "SUBSCRIBE"
                )
                this.put("payload", JsonObject2().apply {
                    this.put(
                        "qrcSessionUuid", sessionUuid
                    )
                })
            }
        PongRequest ->
            JsonObject2().apply {
                this.put(
                    "action", "PONG"
                )
                this.put("respondingTo", "PING")
            }
    }
