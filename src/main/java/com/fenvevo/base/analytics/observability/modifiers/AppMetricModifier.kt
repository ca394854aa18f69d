/*
 * Gives metrics the app-level fields from the one-argument baseInfo; DeviceInformation is resolved
 * only on the first read of parameters, and the resulting map is cached.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject

class AppMetricModifier @Inject constructor(
    private val deviceInformation: dagger.Lazy<DeviceInformation>,
) : MetricModifier {

    override val parameters: Map<String, LogParameterValue> by lazy {
        baseInfo(deviceInformation.get())
    }
}
