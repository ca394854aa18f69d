/*
 * Sets an event's severity, which exporters map or filter.
 */
package com.fenvevo.observabilitylib.tracking.event

enum class LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}
