/*
 * Runs a QRC refund as a cold flow of events. It fetches the payment by its reference and emits
 * it, then suspends until the caller completes a confirmation deferred, then posts the refund and
 * emits success or failure. Both HTTP calls wrap OkHttp's asynchronous enqueue in
 * suspendCancellableCoroutine. A small Callback class per call resumes the coroutine with the
 * mapped response or the IO exception. Each call uses its own client derived from the shared one
 * with a reference interceptor added, and the flow runs on the IO dispatcher.
 */
package com.torlatro.sdk.feature.qrc.refund

import app.remote.TransactionType
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.getOrNull
import com.torlatro.sdk.feature.qrc.model.QrcPayment
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import json.JsonObject2
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import payment.qrc.PaymentReferenceInterceptor
import payment.qrc.RefundResult
import payment.qrc.RetrieveResult
import payment.qrc.mapPaymentResponse
import payment.qrc.mapRefundResponse
import payment.qrc.toRequestBody
import payment.qrc.toRetrieveResult
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Refund module for QRC payments. Handles retrieving payment details and processing refunds.
 */
internal class RefundModule(
    private val http: OkHttpClient,
    qrcPaymentType: QrcPaymentType,
) {
    /**
     * Chosen once per instance, so constructing a RefundModule for Klarna throws before any call
     * is made.
     */
    private val baseUrl: String = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "https://qrc_service/paypal"
        QrcPaymentType.Venmo -> "https://qrc_service/venmo"
        QrcPaymentType.Klarna -> throw IllegalArgumentException("RefundModule doesn't handle Klarna yet")
    }

    /**
     * Nothing runs until the flow is collected, and each collection repeats the whole sequence.
     * The caller must complete confirmation for the refund to go ahead; if it never does, the flow
     * stays suspended after PaymentRetrieved.
     */
    fun refundPayment(
        confirmation: CompletableDeferred<Unit>,
        paymentReference: String,
        refundReference: String,
        refundType: RefundType,
    ): Flow<RefundEvent> = flow {
        // Loading and Processing are emitted back to back before any network work starts.
        emit(RefundEvent.Loading)

        emit(RefundEvent.Processing)

        val qrcPayment = when (val result = retrievePayment(paymentReference)) {
            is RetrieveResult.Retrieved -> {
                result.payment
            }
            is RetrieveResult.RetrieveFailed -> {
                emit(RefundEvent.RetrieveFailed(result.reason))
                return@flow
            }
            // Reached when retrievePayment gives no result and is reported as a network error. An
            // IOException from the fetch is not caught here and propagates out of the flow to the
            // collector.
            null -> {
                emit(RefundEvent.RetrieveFailed(RetrieveFailureReason.NetworkError))
                return@flow
            }
        }
        emit(RefundEvent.PaymentRetrieved(qrcPayment))

        // Wait for the caller's confirmation before refunding
        confirmation.await()

        // Attaches the refund reference, not the payment reference, through a client built from
        // http, which leaves the shared client unchanged.
        val refundClient = http.newBuilder()
            .addInterceptor(PaymentReferenceInterceptor(refundReference))
            .build()

        emit(RefundEvent.RefundStarted(qrcPayment))

        // A payment of 2500 refunded in full posts 2500, while a Partial refund posts its own
        // amount as given.
        val refundAmount = when (refundType) {
            is RefundType.Full -> qrcPayment.amount
            is RefundType.Partial -> refundType.amount
        }

        // An IOException from the call is thrown rather than arriving here as Failure, because
        // RefundCallback resumes with the exception.
        when (val result = postRefund(refundClient, qrcPayment, refundAmount)) {
            is Success -> when (val refundResult = result.value) {
                is RefundResult.Refunded ->
                    emit(RefundEvent.RefundSucceeded(refundResult.payment, refundAmount, refundReference))
                is RefundResult.RefundFailed ->
                    emit(RefundEvent.RefundFailed(refundResult.reason))
            }
            is Failure -> emit(RefundEvent.RefundFailed(RefundFailureReason.NetworkError))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Returns null instead of a RetrieveResult when the fetch result holds no value.
     */
    suspend fun retrievePayment(paymentReference: String): RetrieveResult? {
        val client = http.newBuilder()
            .addInterceptor(PaymentReferenceInterceptor(paymentReference))
            .build()

        return fetchPayment(paymentReference, client).getOrNull()
    }

    /**
     * Sends the amount as a JSON body to a URL built from the payment's description, not from
     * baseUrl. The request is tagged with TransactionType.Refund for any interceptor that reads
     * that tag.
     */
    private suspend fun postRefund(
        client: OkHttpClient,
        payment: QrcPayment,
        amount: Long
    ) = suspendCancellableCoroutine<Result<RefundResult, Throwable>> { continuation ->
        val json = JsonObject2()
        json.put("amount", amount)
        val body = json.toRequestBody()
        val request = Request.Builder()
            .method("POST", body)
            .tag(TransactionType::class.java, TransactionType.Refund)
            .url("https://qrc_service/payments/${payment.description}/refund".toHttpUrl())
            .build()
        client.newCall(request).enqueue(RefundCallback(continuation))
    }

    private class RefundCallback(
        private val continuation: CancellableContinuation<Result<RefundResult, Throwable>>
    ) : Callback {
        /**
         * Transport failures are rethrown at the suspension point in postRefund.
         */
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            continuation.resume(response.mapRefundResponse())
        }
    }

    /**
     * The reference travels as a query parameter on the payment endpoint under baseUrl, so the
     * provider path comes from the constructor.
     */
    private suspend fun fetchPayment(reference: String, httpClient: OkHttpClient) =
        suspendCancellableCoroutine<Result<RetrieveResult, Throwable>> { continuation ->
            val httpUrl = "$baseUrl/payment".toHttpUrl().newBuilder()
                .addQueryParameter("sdkPaymentReference", reference)
                .build()

            val request = Request.Builder()
                .method("GET", null)
                .url(httpUrl)
                .build()
            httpClient.newCall(request).enqueue(RetrievePaymentCallback(continuation))
        }

    private class RetrievePaymentCallback(
        private val continuation: CancellableContinuation<Result<RetrieveResult, Throwable>>
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) =
            continuation.resume(response.mapPaymentResponse().toRetrieveResult())
    }

    /**
     * Emitted in this order: Loading and Processing, then RetrieveFailed or PaymentRetrieved.
     * After confirmation come RefundStarted and then RefundSucceeded or RefundFailed.
     */
    sealed class RefundEvent {
        object Loading : RefundEvent()

        object Processing : RefundEvent()

        class PaymentRetrieved(val payment: QrcPayment) : RefundEvent()

        class RefundStarted(val payment: QrcPayment) : RefundEvent()

        /**
         * The amount is the one actually posted, which for a partial refund is the caller's amount
         * rather than payment.amount.
         */
        class RefundSucceeded(
            val payment: QrcPayment,
            val amount: Long,
            val refundReference: String,
        ) : RefundEvent()

        class RetrieveFailed(val reason: RetrieveFailureReason) : RefundEvent()

        class RefundFailed(val reason: RefundFailureReason) : RefundEvent()
    }
}
