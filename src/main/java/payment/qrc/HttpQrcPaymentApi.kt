/*
 * Implements QrcPaymentApi over OkHttp: each method builds one request, enqueues it on the
 * injected client and returns at once. Onboarding, session and cancel requests go to paths under
 * baseUrl, while acknowledge and retrieve use the caller's ack string as the whole URL. For each
 * method, a private Callback class turns a transport IOException into Failure and passes a
 * received Response to a mapping extension for that result type. Results arrive on OkHttp's
 * dispatcher thread, not on the caller's thread.
 */
package payment.qrc

import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.model.QrcCoordinates
import com.torlatro.sdk.feature.qrc.model.checkoutMap
import com.torlatro.sdk.feature.qrc.model.coordinatesMap
import java.io.IOException
import java.util.Currency
import json.JsonObject2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class HttpQrcPaymentApi(
    internal val baseUrl: String,
    internal val onboardingType: String,
    internal val client: OkHttpClient
) : QrcPaymentApi {

    override fun acknowledgePayment(
        ack: String,
        cb: (Result<PaymentResult, Throwable>) -> Unit
    ) {
        // The ack string is the complete target URL, not joined to baseUrl, and the POST body is a
        // fresh JsonObject2 with nothing put into it.
        val request = Request.Builder()
            .method("POST", JsonObject2().toRequestBody())
            .url(ack)
            .build()

        val call = client.newCall(request)

        call.enqueue(AcknowledgeCallback(cb))
    }

    override fun onboardSelf(coordinates: QrcCoordinates, cb: (Result<AckState, Throwable>) -> Unit) {
        // The body carries the coordinates map plus the configured onboardingType under "type".
        val body = JsonObject2().apply {
            put("coordinates", coordinates.coordinatesMap())
            put("type", onboardingType)
        }

        val request = Request.Builder()
            .method("POST", body.toRequestBody())
            .url("$baseUrl/onboarding/onboard/self")
            .build()

        val call = client.newCall(request)

        call.enqueue(OnboardCallback(cb))
    }

    override fun createSession(
        checkout: QrcCheckout,
        coordinates: QrcCoordinates,
        currency: Currency,
        cb: (Result<SessionState, Throwable>) -> Unit
    ) {
        // checkoutMap builds the whole payment body from the checkout, the coordinates and the
        // currency.
        val body = checkout.checkoutMap(
            coordinates,
            currency
        )

        val request = Request.Builder()
            .method("POST", body.toRequestBody())
            .url("$baseUrl/payment")
            .build()

        val call = client.newCall(request)

        call.enqueue(SessionCallback(cb))
    }

    override fun cancelPayment(
        id: String,
        cb: (Result<RefundState, Throwable>) -> Unit
    ) {
        // DELETE is sent with no body, which OkHttp allows for this method.
        val request = Request.Builder()
            .url("$baseUrl/payment/$id")
            .method("DELETE", null)
            .build()

        val call = client.newCall(request)

        call.enqueue(CancelCallback(cb))
    }

    override fun retrievePayment(
        ack: String,
        cb: (Result<OnboardState, Throwable>) -> Unit
    ) {
        // Like acknowledgePayment, this reads the ack string as a full URL; GET must have a null
        // body in OkHttp.
        val request = Request.Builder()
            .url(ack)
            .method("GET", null)
            .build()

        val call = client.newCall(request)

        call.enqueue(RetrieveCallback(cb))
    }

    private class SessionCallback(
        private val cb: (Result<SessionState, Throwable>) -> Unit
    ) : Callback {
        /**
         * OkHttp calls onFailure only for transport problems such as timeouts or lost connections;
         * HTTP error codes arrive through onResponse and are left to the mapping function.
         */
        override fun onFailure(call: Call, e: IOException) {
            cb.invoke(Failure(e));
        }

        override fun onResponse(call: Call, response: Response) {
            // mapSendResponse alone decides which SessionState, or which failure, a non-exception
            // response becomes.
            val state = response.mapSendResponse()

            cb.invoke(state);
        }
    }

    private class OnboardCallback(
        private val cb: (Result<AckState, Throwable>) -> Unit
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            cb.invoke(Failure(e));
        }

        override fun onResponse(call: Call, response: Response) {
            // Onboarding responses are mapped to an AckState by mapStartResponse.
            val state = response.mapStartResponse()

            cb.invoke(state);
        }
    }

    private class AcknowledgeCallback(
        private val cb: (Result<PaymentResult, Throwable>) -> Unit
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            cb.invoke(Failure(e));
        }

        override fun onResponse(call: Call, response: Response) {
            // Acknowledge responses become a PaymentResult through mapPaymentResponse.
            val state = response.mapPaymentResponse()

            cb.invoke(state);
        }
    }

    private class CancelCallback(
        private val cb: (Result<RefundState, Throwable>) -> Unit
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            cb.invoke(Failure(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // Cancel responses are mapped to a RefundState by parseCloseResponse.
            val state = response.parseCloseResponse()

            cb.invoke(state)
        }
    }

    private class RetrieveCallback(
        private val cb: (Result<OnboardState, Throwable>) -> Unit
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            cb.invoke(Failure(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // Retrieve responses are mapped to an OnboardState by mapStopResponse.
            val state = response.mapStopResponse()

            cb.invoke(state)
        }
    }
}
