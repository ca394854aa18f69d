package com.fenvevo.base.analytics.observability

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * A string parameter, or [LogParameterValue.Empty] when the value is null.
 */
fun observabilityStringValueOrEmpty(value: String?): LogParameterValue =
    value?.let { LogParameterValue.StringLiteral(it) } ?: LogParameterValue.Empty

@JvmName("toObservabilityStringValueOrEmpty")
fun String?.observabilityStringValueOrEmpty(): LogParameterValue = observabilityStringValueOrEmpty(this)
