/*
 * Serves the GardariaConfig fields from one of several preset configurations chosen by build type:
 * a development build reads the test config, and any other build reads the production config.
 */
package gardaria.quanetro

import app.session2.Environment2

/**
 * Gets GardariaConfig based on the current environment
 */
class EnvironmentApiConfig(
    clientName: String,
    apiKey: String,
    isDevelopmentBuild: Boolean,
) : GardariaConfig {
    private val prodConfig: GardariaConfig =
        GardariaConfig.create("https://api.taxi-operator.example/quanetro-shift", clientName, apiKey)
    /**
     * The test and local presets use a fixed key instead of the apiKey argument; only the
     * production preset uses it.
     */
    private val testConfig: GardariaConfig =
        GardariaConfig.create("https://testapi.taxi-operator.example/quanetro-shift", clientName, "client-token")
    private val localConfig: StaticApiConfig =
        StaticApiConfig("http://192.168.0.138:8060", clientName, "client-token")
    private val configsByEnvironment: Map<Environment2, GardariaConfig> = mapOf(
        Environment2.Prod to prodConfig,
        Environment2.Dev to testConfig,
        Environment2.Custom to localConfig
    )
    private val environment = if (isDevelopmentBuild) Environment2.Dev else Environment2.Prod
    /**
     * Each property getter looks the config up again on every access; a missing map entry throws
     * IllegalStateException through error.
     */
    private fun activeConfig(): GardariaConfig =
        configsByEnvironment[environment] ?: error("No such config")

    override val baseUrl: String get() = activeConfig().baseUrl
    override val clientName: String get() = activeConfig().clientName
    override val apiKey: String get() = activeConfig().apiKey
}
