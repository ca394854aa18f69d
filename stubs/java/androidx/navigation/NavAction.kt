// Stand-in for androidx.navigation (Jetpack Navigation), which the registry does not serve:
// only the members the Fenvevo base library calls.
package androidx.navigation

class NavAction(val destinationId: Int)
