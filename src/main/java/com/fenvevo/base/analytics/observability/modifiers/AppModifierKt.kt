/*
 * Builds the app identity fields shared by AppModifier and AppMetricModifier: the version name and
 * bundle identifier from DeviceInformation, plus the fixed service name merchant-app, each wrapped
 * as a string literal.
 */
@file:JvmName("AppModifierKt")

package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue

internal fun baseInfo(deviceInfo: DeviceInformation): Map<String, LogParameterValue> = mapOf(
    "sumup.app.version" to
        LogParameterValue.StringLiteral(
            deviceInfo.appVersionName,
        ),
    "sumup.app.id" to
        LogParameterValue.StringLiteral(
            deviceInfo.bundleIdentifier,
        ),
    "service.name" to
        LogParameterValue.StringLiteral(
            "merchant-app",
        ),
)
