package com.fenvevo.analyticskit

import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Values set remotely per identifier. The plain getters read the values of the last fetch that
 * were activated; the cached ones read what is stored on the device.
 */
interface RemoteConfig {
    var isEnabled: Boolean

    fun fetch(minimumIntervalSeconds: Long)

    fun clearCache()

    fun boolForIdentifier(identifier: String): Boolean

    fun longForIdentifier(identifier: String): Long?

    fun doubleForIdentifier(identifier: String): Double?

    fun stringForIdentifier(identifier: String): String?

    fun cachedBoolForIdentifier(identifier: String): Boolean

    fun cachedLongForIdentifier(identifier: String): Long?

    fun cachedDoubleForIdentifier(identifier: String): Double?

    fun cachedStringForIdentifier(identifier: String): String?

    /**
     * The feature rollout that [identifier] holds as JSON, or null when it holds none or the JSON
     * does not parse.
     */
    fun remoteFeatureConfigurationForIdentifier(identifier: String): RemoteFeatureConfiguration? {
        val json = stringForIdentifier(identifier) ?: return null
        return try {
            Gson().fromJson(json, RemoteFeatureConfiguration::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    /** When values were last fetched, in milliseconds since the epoch; 0 if never. */
    fun lastSuccessfulFetchTimeMillis(): Long = 0L
}
