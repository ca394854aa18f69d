package com.fenvevo.base.analytics.model

/**
 * The build facts analytics and observability set themselves up with.
 */
data class AppConfiguration(
    val isInternalBuild: Boolean,
)
