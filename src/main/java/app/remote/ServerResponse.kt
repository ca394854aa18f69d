package app.remote

/**
 * serviceUrl may be null; close then has nothing to invalidate.
 */
class ServerResponse(
    private val serviceUrl: ServiceUrlProvider?,
    private val response: app.http.Response<String>
) : ApiClient.Response {

    override fun isSuccessful(): Boolean {
        return response.isSuccessful()
    }

    override fun close() {
        // Closing the response marks the provider's URL as invalid whenever a provider was given.
        serviceUrl?.invalidate()
    }

    override fun getBody(): String {
        return response.body
    }

    override fun getCode(): Int {
        return response.code
    }

    override fun getMessage(): String {
        return response.message
    }

}
