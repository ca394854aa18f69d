package com.fenvevo.migration

/**
 * How a failed migration trial delays the next one: ROUGH retries after a day, SOFT backs off
 * (1, 2, 4, then 7 days).
 */
enum class MigrationTrialIntensity {
    ROUGH,
    SOFT,
}
