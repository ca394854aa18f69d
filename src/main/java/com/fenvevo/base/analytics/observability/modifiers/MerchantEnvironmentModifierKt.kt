/*
 * Builds the merchant environment fields shared by both merchant modifiers: the server environment
 * name with its first letter upper-cased, and the business country code.
 */
@file:JvmName("MerchantEnvironmentModifierKt")

package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.observabilitylib.core.LogParameterValue

@OptIn(ExperimentalStdlibApi::class)
internal fun baseInfo(environmentHandler: EnvironmentHandler, userDetailsProvider: UserDetailsProvider): Map<String, LogParameterValue> {
    // Only the first character changes: production gives Production, and an empty name stays
    // empty.
    val serverEnvironment =
        environmentHandler.environmentName.replaceFirstChar { it.uppercase() }
    return mapOf(
        "sumup.server.environment" to
            LogParameterValue.StringLiteral(
                serverEnvironment,
            ),
        "sumup.merchant.country" to
            observabilityStringValueOrEmpty(
                userDetailsProvider.businessCountryCode,
            ),
    )
}
