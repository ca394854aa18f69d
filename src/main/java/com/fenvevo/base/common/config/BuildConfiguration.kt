package com.fenvevo.base.common.config

/**
 *
 * These values are part of the build configuration. They only change when the
 * build changes (or its parameters/flavors change).
 */
class BuildConfiguration(
    val applicationId: String,
    val isInternalBuild: Boolean,
    val areEnvironmentChangesAllowed: Boolean,
    val defaultEnvironment: String,
    val isSdk: Boolean,
    val areAppCenterUpdatesEnabled: Boolean
)
