/*
 * A GardariaConfig whose base URL, client name and key are fixed when it is constructed.
 */
package gardaria.quanetro

class StaticApiConfig(
    override val baseUrl: String,
    override val clientName: String,
    override val apiKey: String,
) : GardariaConfig
