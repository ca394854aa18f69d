/*
 * Supplies metrics with the coarse device fields from the two-argument baseInfo: OS type, phone or
 * tablet, and major OS version. DeviceInformation is resolved, and the map cached, on the first
 * read.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject

class DeviceMetricModifier @Inject constructor(
    private val deviceInformation: dagger.Lazy<DeviceInformation>,
    private val context: Context,
) : MetricModifier {

    override val parameters: Map<String, LogParameterValue> by lazy {
        baseInfo(deviceInformation.get(), context)
    }
}
