package com.fenvevo.analyticskit.model

import com.google.gson.annotations.SerializedName

/**
 * The rollout of one feature, as remote config holds it in JSON: on for everyone, or only for the
 * merchants and business countries listed.
 */
data class RemoteFeatureConfiguration(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("countries") val countries: List<String>? = null,
    @SerializedName("merchant_codes") val merchantCodes: List<String>? = null,
) {
    /**
     * A merchant listed by code is always on; otherwise the feature must be enabled and, when
     * countries are listed, the business country must be among them.
     */
    fun isFeatureEnabled(countryCode: String?, merchantCode: String?): Boolean {
        if (merchantCode != null && merchantCodes?.contains(merchantCode) == true) return true
        if (!enabled) return false
        val listed = countries ?: return true
        return countryCode != null && listed.any { it.equals(countryCode, ignoreCase = true) }
    }
}
