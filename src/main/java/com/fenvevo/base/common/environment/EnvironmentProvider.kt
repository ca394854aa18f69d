/*
 * Resolves a named environment into a set of backend URLs and one boolean setting, and exposes
 * them as the properties of EnvironmentHandler. At construction, the saved key (from storage,
 * otherwise the configured default) is resolved into an Environment and copied into the lateinit
 * properties by setUrls. The Environment comes from a map serialized in the cache directory, or
 * else from string and bool resources whose names are built from the package name, the key and a
 * tag. setEnvironment repeats the resolution for a new key, persists that key and overwrites the
 * same properties.
 */
package com.fenvevo.base.common.environment

import android.content.Context
import com.fenvevo.base.common.config.ConfigProvider
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.util.Objects
import javax.inject.Inject

/**
 * Stores the current defined environment, from which all API
 * base urls will be determined accordingly.
 */
class EnvironmentProvider @Inject constructor(
    private val context: Context,
    private val configProvider: ConfigProvider,
    private val environmentStorage: EnvironmentStorage
) : EnvironmentHandler {

    /**
     * Like every lateinit property in this class, these are first assigned by setUrls from the
     * init block, so reading one before that throws UninitializedPropertyAccessException.
     */
    override lateinit var environmentName: String
    override lateinit var websiteBackendApiUrl: String
    override lateinit var paymentsRegistryUrl: String
    override lateinit var zReportsBffUrl: String

    /**
     * Both lazies are evaluated once, when init reads environment; later setEnvironment calls
     * update the URL properties but leave these two holding the startup key and Environment.
     */
    private val environmentKey: String by lazy { getSavedEnvironment() }
    private val environment: Environment by lazy { getEnvironment(environmentKey) }

    /**
     * A custom environment with the same key wins over resources; otherwise every argument is
     * looked up from resources, and any missing resource makes the lookup throw
     * Resources.NotFoundException.
     */
    override fun getEnvironment(environmentKey: String): Environment {
        // Copied into a local because each read of customEnvironments opens and deserializes the
        // file again.
        val environments = customEnvironments
        if (environments != null && environments.containsKey(environmentKey)) {
            return environments[environmentKey]!!
        }

        // Arguments are positional, so their order must match the Environment constructor's
        // parameter order exactly.
        return Environment(
            environmentKey,
            getAPIUrlForEnvironment(environmentKey, "api"),
            getAPIUrlForEnvironment(environmentKey, "hardware_mobile_edge"),
            getAPIUrlForEnvironment(environmentKey, "dashboard"),
            getAPIUrlForEnvironment(environmentKey, "fleet_base_url"),
            getAPIUrlForEnvironment(environmentKey, "card"),
            getSettingForEnvironment(environmentKey, "grpc_connection_secure"),
            getAPIUrlForEnvironment(environmentKey, "api_gateway"),
            getAPIUrlForEnvironment(environmentKey, "salesforce_gateway"),
            getAPIUrlForEnvironment(environmentKey, "payments_registry"),
            getAPIUrlForEnvironment(environmentKey, "referrals"),
            getAPIUrlForEnvironment(environmentKey, "fees_calculator"),
            getAPIUrlForEnvironment(environmentKey, "receipts"),
            getAPIUrlForEnvironment(environmentKey, "auto_receipts"),
            getAPIUrlForEnvironment(environmentKey, "marketplace"),
            getAPIUrlForEnvironment(environmentKey, "support_api"),
            getAPIUrlForEnvironment(environmentKey, "online_store_admin"),
            getAPIUrlForEnvironment(environmentKey, "fleet"),
            getAPIUrlForEnvironment(environmentKey, "z_reports_bff"),
            getAPIUrlForEnvironment(environmentKey, "payout_settings"),
            getAPIUrlForEnvironment(environmentKey, "otel_collector"),
            getAPIUrlForEnvironment(environmentKey, "auth"),
            getAPIUrlForEnvironment(environmentKey, "paypal"),
            getAPIUrlForEnvironment(environmentKey, "website_backend"),
            getAPIUrlForEnvironment(environmentKey, "payout_reports"),
            getAPIUrlForEnvironment(environmentKey, "payout_settings_edge"),
            getAPIUrlForEnvironment(environmentKey, "billing_subscriptions_api")
        )
    }

    private fun getSettingForEnvironment(
        environmentKey: String,
        setting: String
    ): Boolean {
        // getIdentifier returns 0 when no bool resource matches, and getBoolean(0) throws, so
        // every environment key needs this setting defined.
        return context.resources.getBoolean(getSettingResIdForEnvironment(environmentKey, setting))
    }

    private fun getSettingResIdForEnvironment(
        environmentKey: String,
        setting: String
    ): Int {
        // With key "prod" and setting "grpc_connection_secure", the name becomes
        // "<package>:bool/prod_grpc_connection_secure"; passing a fully qualified name lets the
        // type and package arguments be null.
        return context.resources
            .getIdentifier(
                java.lang.String.format(
                    "%s:%s/%s_%s", context.packageName, "bool",
                    environmentKey, setting
                ),
                null, null
            )
    }

    private fun getURLResIdForEnvironment(
        environmentKey: String,
        urlTag: String
    ): Int {
        // Builds "<package>:string/" followed by the fixed url prefix, the key and the tag, joined
        // by underscores, for example the key "dev" and the tag "api" give a name ending in
        // "_dev_api".
        return context.resources.getIdentifier(
            java.lang.String.format(
                "%s:%s/sumup_url_%s_%s", context.packageName,
                "string", environmentKey, urlTag
            ), null, null
        )
    }

    private fun setUrls(environment: Environment) {
        Objects.toString(environment)
        val baseUrl = environment.apiUrl
        environmentName = environment.name
        // The segments are appended with no separator before "api", so an apiUrl of X/ gives
        // X/api/0.1/; this relies on apiUrl ending in a slash.
        apiBaseUrl = baseUrl.toString() + "api" + "/" + "0.1" + "/"
        apiTriangleUrl = baseUrl
        hardwareUrl = environment.hardwareUrl
        apiDashboardUrl = environment.dashboardUrl
        fleetBaseUrl = environment.fleetBaseUrl
        cardHost = environment.cardHost
        secureGrpcConnection = environment.isGrpcSecureConnection
        apiGatewayUrl = environment.apiGatewayUrl
        salesforceGatewayUrl = environment.salesforceGatewayUrl
        paymentsRegistryUrl = environment.paymentsRegistryUrl
        referralsUrl = environment.referralsUrl
        feesCalculatorUrl = environment.feesCalculatorUrl
        receiptsUrl = environment.receiptsUrl
        autoReceiptsUrl = environment.autoReceiptsUrl
        marketplaceUrl = environment.marketplaceUrl
        supportApiUrl = environment.supportApiUrl
        onlineStoreAdminApiUrl = environment.onlineStoreAdminApiUrl
        fleetUrl = environment.fleetUrl
        zReportsBffUrl = environment.zReportsBffUrl
        payoutSettingsApiUrl = environment.payoutSettingsApiUrl
        otelCollectorUrl = environment.otelCollectorUrl
        authUrl = environment.authUrl
        // Appended directly, like the api path, so the dashboard URL is expected to end in a
        // slash.
        resetPasswordUrl = environment.dashboardUrl + "reset_password"
        payPalUrl = environment.payPalUrl
        websiteBackendApiUrl = environment.websiteBackendApiUrl
        payoutReportsUrl = environment.payoutReportsUrl
        payoutSettingsEdgeUrl = environment.payoutSettingsEdgeApiUrl
        billingSubscriptionsApiUrl = environment.billingSubscriptionsApiUrl
        // Built from properties assigned above, so this line must stay after apiDashboardUrl and
        // feesCalculatorUrl are set.
        cookieAuthWhiteListedUrls = arrayOf(apiDashboardUrl, feesCalculatorUrl)
    }

    /**
     * Returns null when the cache file is absent or when opening, reading or casting fails; the
     * cast checks only that the object is a Map, so wrongly typed entries fail later where an
     * element is used as an Environment.
     */
    override val customEnvironments: Map<String, Environment>?
        get() {
            val file = File(context.cacheDir, "custom_environments")
            if (!file.exists()) return null
            var fis: FileInputStream? = null
            var ois: ObjectInputStream? = null
            return try {
                fis = FileInputStream(file.path)
                ois = ObjectInputStream(fis)
                @Suppress("UNCHECKED_CAST")
                ois.readObject() as Map<String, Environment>
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other be closed.
                try {
                    fis?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    ois?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    override lateinit var apiBaseUrl: String

    override lateinit var apiTriangleUrl: String

    override lateinit var hardwareUrl: String

    override lateinit var apiDashboardUrl: String
    override lateinit var authUrl: String
    override lateinit var resetPasswordUrl: String

    override fun getShopBaseUrl(): String {
        // Uses the dashboard URL of the active environment, including custom environments.
        return apiDashboardUrl
    }

    override lateinit var fleetBaseUrl: String
    override lateinit var cardHost: String
    override lateinit var apiGatewayUrl: String
    override lateinit var salesforceGatewayUrl: String
    override lateinit var referralsUrl: String

    override lateinit var feesCalculatorUrl: String
    override lateinit var receiptsUrl: String

    override lateinit var autoReceiptsUrl: String

    override lateinit var marketplaceUrl: String

    override lateinit var supportApiUrl: String

    override lateinit var onlineStoreAdminApiUrl: String

    override lateinit var fleetUrl: String

    override lateinit var payoutSettingsApiUrl: String

    override lateinit var otelCollectorUrl: String

    override lateinit var payPalUrl: String
    override lateinit var payoutReportsUrl: String
    override lateinit var payoutSettingsEdgeUrl: String
    override lateinit var billingSubscriptionsApiUrl: String
    override lateinit var cookieAuthWhiteListedUrls: Array<String>
    override fun getAPIUrlForEnvironment(
        environment: String,
        apiType: String
    ): String {
        // Same rule as the bool lookup: an unmatched name yields id 0 and getString throws
        // Resources.NotFoundException.
        return context.getString(getURLResIdForEnvironment(environment, apiType))
    }

    override fun getSavedEnvironment(): String {
        // The stored name takes precedence; the configured default applies only when storage
        // returns null.
        return environmentStorage.getEnvironmentName() ?: configProvider.defaultEnvironment
    }

    override fun setEnvironment(environmentKey: String) {
        // check throws IllegalStateException with this message when changes are disabled, before
        // anything is resolved or stored.
        check(configProvider.areEnvironmentChangesAllowed) { "Environment changes not allowed" }
        // URLs are resolved before the key is persisted. If resolution throws, storage keeps the
        // previous key.
        val resolved = getEnvironment(environmentKey)
        environmentStorage.setEnvironmentName(environmentKey)
        // Overwrites every URL property in place, so callers that read a property earlier keep the
        // old value.
        setUrls(resolved)
    }

    /**
     * Declared above init so this false initializer runs first and setUrls then overwrites it;
     * moving it below init would reset the value to false after setup.
     */
    override var secureGrpcConnection = false

    init {
        // Reading environment triggers the lazy chain getSavedEnvironment, then getEnvironment, so
        // a missing resource for the saved key makes construction itself throw.
        setUrls(environment)
    }
}
