package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Adds its [parameters] to every record of the kinds it is marked for ([EventModifier],
 * [MetricModifier], [ExceptionModifier], [TraceModifier]). A record's own parameters win over a
 * modifier's.
 */
interface Modifier {
    val parameters: Map<String, LogParameterValue>
}

interface EventModifier : Modifier

interface MetricModifier : Modifier

interface ExceptionModifier : Modifier

interface TraceModifier : Modifier
