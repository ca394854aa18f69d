/*
 * Derives coarse OS and device fields for DeviceModifier and DeviceMetricModifier: the lowercased
 * OS name, phone or tablet from a resource flag, and the major OS version.
 */
@file:JvmName("DeviceModifierKt")

package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.R
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue

internal fun baseInfo(deviceInfo: DeviceInformation, context: Context): Map<String, LogParameterValue> {
    // lowercase() is locale-independent: Android becomes android.
    val systemName = deviceInfo.systemName.lowercase()
    // os.version.major is the text before the first dot: 13.1.2 gives 13, and 14 stays 14.
    return mapOf(
        "os.type" to LogParameterValue.StringLiteral(systemName),
        // Device kind is derived from the tablet resource qualifier
        "sumup.device.kind" to
            if (context.resources.getBoolean(R.bool.isTablet)) {
                LogParameterValue.StringLiteral(
                    "tablet",
                )
            } else {
                LogParameterValue.StringLiteral("phone")
            },
        "os.version.major" to observabilityStringValueOrEmpty(deviceInfo.systemVersion.split(".").first()),
    )
}
