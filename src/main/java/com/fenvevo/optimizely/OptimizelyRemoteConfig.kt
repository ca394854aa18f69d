package com.fenvevo.optimizely

import com.fenvevo.analyticskit.RemoteConfig

/**
 * The feature flags and variables of the Optimizely SDK.
 */
interface OptimizelyRemoteConfig : RemoteConfig
