/*
 * Adds the device serial as a string parameter to exceptions, events and traces, but only when the
 * application id contains "register", ignoring case; other builds get an empty map.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class RegisterModifier @Inject constructor(
    private val configProvider: ConfigProvider,
) : ExceptionModifier, EventModifier, TraceModifier {

    /**
     * This is a getter, so the config check and the serial lookup run again on every read.
     */
    override val parameters: Map<String, LogParameterValue> get() {
        if (!configProvider.isRegisterApp) return emptyMap()
        else return mapOf(PROP_SERIAL to LogParameterValue.StringLiteral(getDeviceSerial()))
    }

    companion object {
        const val PROP_SERIAL = "sumup.register.serial"
    }
}
