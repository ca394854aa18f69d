/*
 * Supplies events, exceptions and traces with the app-level fields from baseInfo plus the numeric
 * build version code, so these records carry one more field than AppMetricModifier gives metrics.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class AppModifier @Inject constructor(
    private val deviceInformation: dagger.Lazy<DeviceInformation>,
) : EventModifier, ExceptionModifier, TraceModifier {

    override val parameters: Map<String, LogParameterValue> by lazy {
        // Computed once by lazy, so later changes in DeviceInformation are not seen.
        baseInfo(deviceInformation.get()) + mapOf(
            "sumup.app.build_version" to
                LogParameterValue.IntLiteral(
                    deviceInformation.get().appVersionCode,
                ),
        )
    }
}
