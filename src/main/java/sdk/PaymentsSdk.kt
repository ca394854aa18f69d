package sdk

import requests.Payments

/**
 * The older SDK's entry point, as far as its screens use it: the queue of requests for its backend.
 * How the queue reaches the backend is not in the code; it keeps what is submitted, in order.
 */
class PaymentsSdk private constructor() {

    class RequestQueue {
        private val pending = ArrayList<Payments.Request>()

        @Synchronized
        fun submit(request: Payments.Request) {
            pending.add(request)
        }
    }

    private val requestQueue = RequestQueue()

    fun getRequestQueue(): RequestQueue = requestQueue

    companion object {
        private val instance = PaymentsSdk()

        fun getInstance(): PaymentsSdk = instance
    }
}
