package com.fenvevo.observabilitylib.tracking.metric

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * One count of the metric [name], labelled with [properties].
 */
data class LogMetric(
    val name: String,
    val properties: Map<String, LogParameterValue> = emptyMap(),
)
