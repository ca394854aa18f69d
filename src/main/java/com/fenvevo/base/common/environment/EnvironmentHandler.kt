/*
 * Exposes the selected backend environment as one property per base url, alongside lookups of an
 * environment by key and a setter that switches the current one. Most url properties match a field
 * of Environment, while some, such as apiTriangleUrl, resetPasswordUrl and
 * cookieAuthWhiteListedUrls, have no field of that name.
 */
package com.fenvevo.base.common.environment

/**
 * The current backend environment and the base urls derived from it.
 */
interface EnvironmentHandler {
    val environmentName: String
    val customEnvironments: Map<String, Environment>?
    val apiBaseUrl: String
    val apiTriangleUrl: String
    val hardwareUrl: String
    val apiDashboardUrl: String
    val authUrl: String
    val resetPasswordUrl: String
    val fleetBaseUrl: String
    val cardHost: String
    val apiGatewayUrl: String
    val salesforceGatewayUrl: String
    val paymentsRegistryUrl: String
    val referralsUrl: String
    val feesCalculatorUrl: String
    val receiptsUrl: String
    val autoReceiptsUrl: String
    val marketplaceUrl: String
    val supportApiUrl: String
    val onlineStoreAdminApiUrl: String
    val fleetUrl: String
    val zReportsBffUrl: String
    val payoutSettingsApiUrl: String
    val otelCollectorUrl: String
    val payPalUrl: String
    val websiteBackendApiUrl: String
    val payoutReportsUrl: String
    /**
     * Here the name is payoutSettingsEdgeUrl, while the matching Environment field is
     * payoutSettingsEdgeApiUrl.
     */
    val payoutSettingsEdgeUrl: String
    val billingSubscriptionsApiUrl: String
    val cookieAuthWhiteListedUrls: Array<String>
    val secureGrpcConnection: Boolean

    fun getEnvironment(environmentKey: String): Environment

    fun getShopBaseUrl(): String

    fun getAPIUrlForEnvironment(environment: String, apiType: String): String

    fun getSavedEnvironment(): String

    fun setEnvironment(environmentKey: String)
}
