/*
 * Supplies events, exceptions and traces with the mobile carrier's country code, network code and
 * name. These are read from TelephonyManager on each access of parameters, so a network change is
 * reflected.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import android.telephony.TelephonyManager
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class NetworkModifier @Inject constructor(
    private val context: Context,
) : EventModifier, ExceptionModifier, TraceModifier {

    override val parameters: Map<String, LogParameterValue>
        get() {
            // The as? cast yields null if the service is missing, and every field below is then
            // passed null.
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

            // networkOperator is MCC followed by MNC, so 310260 splits into 310 and 260; a string
            // shorter than three characters gives a partial MCC and an empty MNC.
            return mapOf(
                "net.host.carrier.mcc" to
                    observabilityStringValueOrEmpty(
                        telephonyManager?.networkOperator?.take(3),
                    ),
                "net.host.carrier.mnc" to
                    observabilityStringValueOrEmpty(
                        telephonyManager?.networkOperator?.drop(3),
                    ),
                "net.host.carrier.name" to
                    observabilityStringValueOrEmpty(
                        telephonyManager?.networkOperatorName,
                    ),
            )
        }
}
