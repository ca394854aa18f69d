// Stand-in for androidx.navigation (Jetpack Navigation), which the registry does not serve:
// only the members the Fenvevo base library calls.
package androidx.navigation

class NavDestination(val id: Int) {
    private val actions = mutableMapOf<Int, NavAction>()

    fun putAction(actionId: Int, action: NavAction) {
        actions[actionId] = action
    }

    fun getAction(actionId: Int): NavAction? = actions[actionId]
}
