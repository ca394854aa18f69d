package payment.qrc

import app.json.reader.longOrNull
import app.json.reader.stringOrNull
import app.logging3.Logger
import app.remote.InMemoryCookieJar
import qrc.transaction.QrcSessionInfo
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.torlatro.sdk.feature.qrc.model.QrcPayment
import com.torlatro.sdk.feature.qrc.model.parsePayment
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.refund.RefundFailureReason
import com.torlatro.sdk.feature.qrc.refund.RetrieveFailureReason
import json.JsonArray
import json.JsonObject2
import java.io.IOException
import java.util.UUID
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/**
 * Each call makes a new InMemoryCookieJar, so services created separately never share cookies. The
 * same id is given to both TraceIdInterceptor and IdempotencyInterceptor.
 */
public fun QrcPaymentApi.Companion.createService(
    qrcPaymentType: QrcPaymentType,
    id: UUID,
    okHttpClient: OkHttpClient,
    log: Logger,
): QrcPaymentApi {
    val httpClient = okHttpClient
        .newBuilder()
        .cookieJar(InMemoryCookieJar())
        .addInterceptor(TraceIdInterceptor(id))
        .addInterceptor(IdempotencyInterceptor(id))
        .addInterceptor(LoggingInterceptor(log.get("QrcService")))
        .build()

    return QrcPaymentApi.createServiceForType(qrcPaymentType, httpClient)
}

internal fun QrcPaymentApi.Companion.createServiceForType(
    qrcPaymentType: QrcPaymentType,
    httpClient: OkHttpClient,
): QrcPaymentApi {
    // Klarna throws IllegalArgumentException here, before the second when is reached, so callers
    // must never pass Klarna.
    val baseUrl = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "https://qrc_service/paypal"
        QrcPaymentType.Venmo -> "https://qrc_service/venmo"
        QrcPaymentType.Klarna -> throw IllegalArgumentException("QrcService doesn't handle Klarna yet")
    }

    val onboardingType = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PAYPAL"
        QrcPaymentType.Venmo -> "VENMO"
        QrcPaymentType.Klarna -> throw IllegalArgumentException("QrcService doesn't handle Klarna yet")
    }

    return HttpQrcPaymentApi(baseUrl, onboardingType, httpClient)
}

/**
 * Always returns Success. Values of code other than 201, 403 and 404 give Unknown rather than a
 * Failure.
 */
internal fun Response.parseCloseResponse(): Result<RefundState, Throwable> {
    return Success(
        when (code) {
            201 -> RefundState.Approved
            403 -> RefundState.Initiated
            404 -> RefundState.Declined
            else -> RefundState.Unknown // Anything else is unknown
        }
    )
}

internal fun Response.mapStartResponse(): Result<AckState, Throwable> {
    return Success(
        when (code) {
            // A 202 with no "location" header gives Cancelled, the same as any value outside
            // 400..499.
            202 ->
                header("location")?.let { ack -> AckState.Acknowledged(ack) } ?: AckState.Cancelled // 202
            // 403 and 422 must stay above the 400..499 branch, or the range would catch them as
            // Failed.
            403 -> AckState.Completed // 403
            422 -> AckState.Pending // 422
            in 400..499 -> AckState.Failed // anything else in the 400s
            else -> AckState.Cancelled
        }
    )
}

internal fun Response.mapStopResponse(): Result<OnboardState, Throwable> {
    return Success(
        when (code) {
            204 -> OnboardState.Idle // 204 OK no content
            403 -> OnboardState.Loading
            404 -> OnboardState.Rejected // 404 Not found
            // 408 has to stay above the 400..499 branch to reach Onboarded. 504 lies outside the
            // range anyway.
            408, 504 -> OnboardState.Onboarded // timeout errors
            in 400..499 -> OnboardState.OnboardError
            else -> OnboardState.Started
        }
    )
}

internal fun Response.mapSendResponse(): Result<SessionState, Throwable> {
    // A missing field in a 201 body gives Idle, the same state as an unlisted code. Unlike
    // parseViolationMessages, JsonObject2(response) is not inside runCatching, so whatever it throws
    // leaves this function.
    val state = when (code) {
        201 -> {
            val location = header("location") ?: return Success(SessionState.Idle)
            val response = body?.string() ?: return Success(SessionState.Idle)
            val json = JsonObject2(response)

            val sessionUuid = json.stringOrNull("qrcSessionUuid") ?: return Success(SessionState.Idle)
            val qrcPayload = json.stringOrNull("qrcPayload") ?: return Success(SessionState.Idle)
            val amountCents = json.longOrNull("amount") ?: return Success(SessionState.Idle)

            val relations = json.getObject("rel")
            val socketUrl = relations.stringOrNull("wssUrl") ?: return Success(SessionState.Idle)

            // The location comes from the headers, and the socket url comes from the nested "rel" object,
            // not from the top level of the body.
            val sessionInfo = QrcSessionInfo(sessionUuid, qrcPayload, amountCents, location, socketUrl)

            SessionState.Active(sessionInfo)
        }
        403 -> SessionState.Expired
        404 -> SessionState.Closed
        409 -> SessionState.Opening
        // Only a 422 listing "BLANK_PRODUCT_NAME" as a developerMessage gives Resumed. Any other
        // 422 gives Paused, including one with an unreadable body.
        422 -> if (parseViolationMessages().contains("BLANK_PRODUCT_NAME")) {
            SessionState.Resumed
        } else {
            SessionState.Paused
        }
        in 400..499 -> SessionState.Stopped
        else -> SessionState.Idle
    }

    return Success(state)
}

/**
 * Returns an empty list when body is null, the body fails to parse or "violations" is absent.
 * Entries without a "developerMessage" string are dropped.
 */
private fun Response.parseViolationMessages(): List<String> {
    val json = body?.let { responseBody -> runCatching { JsonObject2(responseBody.string()) }.getOrNull() }
    val violations = json?.optArray("violations")

    return violations?.toJsonObjects()?.mapNotNull { violation -> violation.stringOrNull("developerMessage") }.orEmpty()
}

private fun JsonArray.toJsonObjects(): List<JsonObject2> {
    val objects = mutableListOf<JsonObject2>()

    // Reads indexes 0 to length() - 1, so a length() of zero gives an empty list.
    for (i in 0 until length()) {
        objects.add(optObject(i))
    }

    return objects
}

internal fun Response.mapPaymentResponse(): Result<PaymentResult, Throwable> {
    val responseBody = body
    // A 200 with a null body matches no branch above the last one and ends as Pending. A parse
    // failure of a 200 body is returned as the Failure itself.
    val result = when {
        code == 200 && responseBody != null -> when (val parsed = responseBody.parsePayment()) {
            is Success -> Success(PaymentResult.Success(parsed.value))
            is Failure -> parsed
        }
        code == 403 -> Success(PaymentResult.Timeout)
        code == 404 -> Success(PaymentResult.Cancelled)
        code in 400..499 -> Success(PaymentResult.Failed)
        else -> Success(PaymentResult.Pending)
    }

    return result
}

internal fun ResponseBody.parsePayment(): Result<QrcPayment, Throwable> {
    // runCatching turns any exception from JsonObject2 or the parser into a Failure carrying it. A null
    // payment with no error becomes Failure(IOException()).
    var result = runCatching { JsonObject2(string()).parsePayment() }
    val payment = result.getOrNull()
    val error = result.exceptionOrNull()

    return when {
        payment != null -> Success(payment)
        error != null -> Failure(error)
        else -> Failure(IOException())
    }
}

/**
 * Only PaymentResult.Success becomes Retrieved. A Failure passes through unchanged.
 */
internal fun Result<PaymentResult, Throwable>.toRetrieveResult(): Result<RetrieveResult, Throwable> {
    return when (this) {
        is Success -> Success(
            when (val state = value) {
                is PaymentResult.Success -> RetrieveResult.Retrieved(state.payment)
                else -> RetrieveResult.RetrieveFailed(state.toRetrieveFailureReason())
            }
        )
        is Failure -> this
    }
}

/**
 * Success is handled before this is called from toRetrieveResult, hence the AssertionError.
 * Timeout and Failed both map to NotAuthorized.
 */
private fun PaymentResult.toRetrieveFailureReason(): RetrieveFailureReason {
    return when (this) {
        is PaymentResult.Success -> throw AssertionError()
        is PaymentResult.Pending -> RetrieveFailureReason.TechnicalError
        is PaymentResult.Timeout -> RetrieveFailureReason.NotAuthorized
        is PaymentResult.Cancelled -> RetrieveFailureReason.NotFound
        is PaymentResult.Failed -> RetrieveFailureReason.NotAuthorized
    }
}

internal fun RetrieveFailureReason.toRefundFailureReason() = when (this) {
    is RetrieveFailureReason.NetworkError -> RefundFailureReason.NetworkError
    is RetrieveFailureReason.NotAuthenticated -> RefundFailureReason.NotAuthenticated
    is RetrieveFailureReason.NotAuthorized -> RefundFailureReason.NotAuthorized
    is RetrieveFailureReason.NotFound -> RefundFailureReason.NotFound
    is RetrieveFailureReason.TechnicalError -> RefundFailureReason.TechnicalError
}

internal fun Response.mapRefundResponse(): Result<RefundResult, Throwable> {
    val responseBody = body
    // A 400 with a null body falls through to TechnicalError, as does any unlisted code.
    val result = when {
        code == 200 && responseBody != null -> when (val parsed = responseBody.parsePayment()) {
            is Success -> Success(RefundResult.Refunded(parsed.value))
            is Failure -> parsed
        }
        code == 400 && responseBody != null -> Success(RefundResult.RefundFailed(responseBody.parseRefundError()))
        code == 404 -> Success(RefundResult.RefundFailed(RefundFailureReason.NotFound))
        else -> Success(RefundResult.RefundFailed(RefundFailureReason.TechnicalError))
    }

    return result
}

private fun ResponseBody.parseRefundError(): RefundFailureReason {
    // A body that fails to parse, or lacks "error", gives TechnicalError through getOrDefault.
    // Matching is exact, and "#RefundFailed" and "#RefundNotApprovedByAcquirer" both give Failed.
    return runCatching { JsonObject2(string()).get("error") }
        .map { errorId ->
            when (errorId) {
                "#AlreadyRefunded" -> RefundFailureReason.AlreadyRefunded
                "#InvalidToken" -> RefundFailureReason.NotAuthorized
                "#RefundFailed" -> RefundFailureReason.Failed
                "#RefundAmountExceedOriginalAmount" -> RefundFailureReason.AmountTooHigh
                "#RefundOnlyFullAmoutAllowed" -> RefundFailureReason.PartialRefundNotSupported
                "#RefundNotApprovedByAcquirer" -> RefundFailureReason.Failed
                "#RefundUnknownError" -> RefundFailureReason.TechnicalError
                "#RefundDateExpired" -> RefundFailureReason.RefundExpired
                "#RefundInsufficientFunds" -> RefundFailureReason.InsufficientFunds

                // error id not (yet) known.
                else -> RefundFailureReason.TechnicalError
            }
        }.getOrDefault(RefundFailureReason.TechnicalError)
}

internal fun JsonObject2.toRequestBody(): RequestBody {
    val mediaType = "application/json; charset=utf-8".toMediaType()

    return toString().toRequestBody(mediaType)
}
