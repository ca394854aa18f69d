/*
 * Supplies metrics with the server environment and merchant country from the environment-and-user
 * baseInfo, without the merchant code and category that MerchantEnvironmentModifier adds.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject

class MerchantEnvironmentMetricModifier @Inject constructor(
    private val userDetailsProvider: dagger.Lazy<UserDetailsProvider>,
    private val environmentHandler: dagger.Lazy<EnvironmentHandler>,
) : MetricModifier {

    /**
     * Recomputed on every read, so changed user details or environment show up on the next read.
     */
    override val parameters: Map<String, LogParameterValue>
        get() = baseInfo(environmentHandler.get(), userDetailsProvider.get())
}
