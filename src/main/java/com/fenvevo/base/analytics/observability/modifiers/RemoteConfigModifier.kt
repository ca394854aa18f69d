/*
 * Attaches the last successful remote config fetch time, as a long in milliseconds from
 * RemoteConfig, to every exception, event and trace this modifier handles.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class RemoteConfigModifier @Inject constructor(
    private val remoteConfig: RemoteConfig,
) : ExceptionModifier, EventModifier, TraceModifier {
    /**
     * Because this is a getter, each access reads a fresh fetch time rather than one fixed when
     * the modifier is constructed.
     */
    override val parameters: Map<String, LogParameterValue> get() = mapOf(
        PROP_FIREBASE_LAST_FETCH_TIME to LogParameterValue.LongLiteral(
            remoteConfig.lastSuccessfulFetchTimeMillis()
        )
    )

    companion object {
        const val PROP_FIREBASE_LAST_FETCH_TIME = "firebase.remote_config_last_fetch_time"
    }
}
