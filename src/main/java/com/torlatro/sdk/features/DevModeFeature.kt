package com.torlatro.sdk.features

import androidx.fragment.app.Fragment
import com.torlatro.sdk.core.permission.Prerequisite

/**
 * A feature with its own screens for developer mode, used instead of the normal ones while
 * developer mode is on.
 */
interface DevModeFeature {
    fun devModeRequirements(action: Action): List<Prerequisite>

    fun devModeScreen(action: Action): Fragment?
}
