/*
 * Exposes the base URL, client name and API key, with create returning a StaticApiConfig built
 * from them.
 */
package gardaria.quanetro

interface GardariaConfig {
    val baseUrl: String
    val clientName: String
    val apiKey: String

    companion object {
        fun create(baseUrl: String, clientName: String, apiKey: String): GardariaConfig {
            return StaticApiConfig(baseUrl, clientName, apiKey)
        }
    }
}
