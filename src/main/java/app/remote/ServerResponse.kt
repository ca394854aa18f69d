/*
 * Adapts an app.http.Response2 to ApiClient.Response2, turning a null body or message into an
 * empty string. Closing it invalidates the service URL provider when one is given.
 */
package app.remote

class ServerResponse(
    private val serviceUrl: ServiceUrlProvider?,
    private val response: app.http.Response2<String?>
) : ApiClient.Response2 {

    override fun isSuccessful(): Boolean {
        return response.isSuccessful
    }

    override fun close() {
        serviceUrl?.invalidate()
    }

    override val body: String
        get() = response.body.orEmpty()

    override val code: Int
        get() = response.code

    override val message: String
        get() = response.message.orEmpty()

}
