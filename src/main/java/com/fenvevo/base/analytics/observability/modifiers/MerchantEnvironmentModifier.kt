/*
 * Supplies exceptions, events and traces with the merchant environment fields: server environment
 * and merchant country from baseInfo, plus merchant code and business category code. Both
 * providers are resolved through dagger.Lazy on each read of parameters, and the map is rebuilt
 * every time.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class MerchantEnvironmentModifier @Inject constructor(
    private val userDetailsProvider: dagger.Lazy<UserDetailsProvider>,
    private val environmentHandler: dagger.Lazy<EnvironmentHandler>,
) : ExceptionModifier, EventModifier, TraceModifier {

    /**
     * userDetailsProvider.get() is called three times per read, and each value is whatever the
     * provider holds at that moment. Merchant code and category go through
     * observabilityStringValueOrEmpty.
     */
    override val parameters: Map<String, LogParameterValue>
        get() = baseInfo(environmentHandler.get(), userDetailsProvider.get()) + mapOf(
            "sumup.merchant.code" to
                observabilityStringValueOrEmpty(
                    userDetailsProvider.get().merchantCode,
                ),
            "sumup.merchant.mcc" to
                observabilityStringValueOrEmpty(
                    userDetailsProvider.get().businessCategoryCode,
                ),
        )
}
