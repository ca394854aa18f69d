/*
 * Holds an exception record; a null errorCategory is written as empty.
 */
package com.fenvevo.observabilitylib.tracking.exception

import com.fenvevo.observabilitylib.core.LogParameterValue

data class LogException(
    val errorCategory: String?,
    val throwable: Throwable,
    val parameters: Map<String, LogParameterValue> = emptyMap(),
)
