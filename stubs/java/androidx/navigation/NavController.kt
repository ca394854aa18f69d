// Stand-in for androidx.navigation (Jetpack Navigation), which the registry does not serve:
// only the members the Fenvevo base library calls. It keeps a back stack of destinations;
// navigating follows an action of the current destination.
package androidx.navigation

open class NavController {
    private val destinations = mutableMapOf<Int, NavDestination>()
    private val backStack = ArrayDeque<NavDestination>()

    val currentDestination: NavDestination?
        get() = backStack.lastOrNull()

    fun addDestination(destination: NavDestination, isStart: Boolean = false) {
        destinations[destination.id] = destination
        if (isStart && backStack.isEmpty()) backStack.addLast(destination)
    }

    open fun navigate(directions: NavDirections) {
        val action = currentDestination?.getAction(directions.actionId)
            ?: throw IllegalArgumentException("Navigation action ${directions.actionId} is unknown to the current destination")
        val target = destinations[action.destinationId]
            ?: throw IllegalArgumentException("Navigation destination ${action.destinationId} is unknown")
        backStack.addLast(target)
    }

    /** Pops the current destination; false when only the start destination (or nothing) is left. */
    open fun popBackStack(): Boolean {
        if (backStack.size <= 1) return false
        backStack.removeLast()
        return true
    }
}
