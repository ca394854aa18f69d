package com.fenvevo.base.analytics.observability.domain

import javax.inject.Qualifier

/**
 * Marks the ObservabilityProvider that reports on the health of observability itself (for
 * example failures of network tracing).
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AppObservabilityHealthObservability
