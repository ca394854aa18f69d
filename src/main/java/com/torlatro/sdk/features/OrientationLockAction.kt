package com.torlatro.sdk.features

/**
 * An action that decides itself whether its screens are locked to portrait, given the configured
 * lock state.
 */
interface OrientationLockAction {
    fun lockPortraitOrientation(configLockState: Boolean): Boolean
}
