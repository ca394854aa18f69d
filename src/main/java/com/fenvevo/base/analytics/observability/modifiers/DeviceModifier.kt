/*
 * Supplies events, exceptions and traces with the coarse device fields from the two-argument
 * baseInfo plus detailed ones: device id, model, manufacturer, preferred ABI and full OS version.
 * The map is built once, on the first read of parameters, which is when DeviceInformation is
 * resolved. It is then reused for the life of the instance.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class DeviceModifier @Inject constructor(
    private val deviceInformation: dagger.Lazy<DeviceInformation>,
    private val context: Context,
) : EventModifier, ExceptionModifier, TraceModifier {

    override val parameters: Map<String, LogParameterValue> by lazy {
        // The preferred ABI goes through observabilityStringValueOrEmpty, while the other fields
        // are wrapped directly; os.version holds the full version string, whereas baseInfo adds
        // only its major part.
        baseInfo(deviceInformation.get(), context) + mapOf(
            "device.id" to
                LogParameterValue.StringLiteral(
                    deviceInformation.get().deviceId,
                ),
            "device.model.identifier" to
                LogParameterValue.StringLiteral(
                    deviceInformation.get().deviceModel,
                ),
            "device.manufacturer" to
                LogParameterValue.StringLiteral(
                    deviceInformation.get().deviceManufacturer,
                ),
            "device.supported_abis" to
                observabilityStringValueOrEmpty(
                    deviceInformation.get().preferredAbi,
                ),
            "os.version" to
                LogParameterValue.StringLiteral(
                    deviceInformation.get().systemVersion,
                ),
        )
    }
}
