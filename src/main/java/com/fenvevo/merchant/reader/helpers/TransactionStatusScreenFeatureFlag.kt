/*
 * Decides whether the new transaction result screens are on. Testing builds read only a local
 * feature toggle. Other builds parse a JSON RemoteFeatureConfiguration from remote config and
 * judge it against the merchant's business country code and merchant code. The remote string is
 * fetched and parsed again on every call, so nothing is cached between calls.
 */
package com.fenvevo.merchant.reader.helpers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration
import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.featureflag.FeatureUtils
import javax.inject.Inject

class TransactionStatusScreenFeatureFlag @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val featureUtils: FeatureUtils,
    private val gson: Gson,
    private val userDetailsProvider: UserDetailsProvider,
    private val configProvider: ConfigProvider,
) {

    fun isEnabled(): Boolean {
        // In testing builds the remote config is never consulted, so the local toggle alone
        // decides the result.
        if (configProvider.isTestingBuild) {
            return isLocalFeatureFlagEnabled()
        }

        val remoteConfigForFeature = remoteConfig.stringForIdentifier("transaction_result_screens_v2")
        // get the configuration from remote config
        val config = remoteConfigForFeature?.let {
            // Malformed JSON is logged to the crash tracker and becomes null. It then falls
            // through to the same return false as a missing remote value.
            try {
                gson.fromJson<RemoteFeatureConfiguration>(
                    remoteConfigForFeature,
                    object : TypeToken<RemoteFeatureConfiguration>() {}.type,
                )
            } catch (e: JsonSyntaxException) {
                Log.dAndCrashTracker(e.message)
                null
            }
        } ?: return false
        // The feature may be enabled for some countries or merchants and not others, so both
        // identifiers are passed.
        return config.isFeatureEnabled(
            userDetailsProvider.businessCountryCode,
            userDetailsProvider.merchantCode,
        )
    }

    private fun isLocalFeatureFlagEnabled(): Boolean =
        featureUtils.isFeatureEnabled("New TxResult Screens")
}
