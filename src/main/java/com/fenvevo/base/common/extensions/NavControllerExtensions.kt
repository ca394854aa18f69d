package com.fenvevo.base.common.extensions

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Safe way to navigate to a destination safely without crashing when an explicit destination
 * has been visited before, thus, making the action ambiguous.
 */
fun NavController.navigateSafe(direction: NavDirections) {
    // Skips without error when the current destination lacks the action, for example on a second
    // tap after navigation already moved on.
    if (currentDestination?.getAction(direction.actionId) != null) {
        navigate(direction)
    }
}
