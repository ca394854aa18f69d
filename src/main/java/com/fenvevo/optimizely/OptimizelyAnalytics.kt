package com.fenvevo.optimizely

import com.fenvevo.analyticskit.Analytics

/**
 * The event tracking of the Optimizely SDK.
 */
interface OptimizelyAnalytics : Analytics
