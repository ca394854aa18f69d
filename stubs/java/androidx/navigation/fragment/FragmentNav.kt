// Stand-in for androidx.navigation (Jetpack Navigation), which the registry does not serve:
// only the members the Fenvevo base library calls.
@file:JvmName("FragmentKt")

package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

/** The NavController of the nearest NavHostFragment among this fragment and its parents. */
fun Fragment.findNavController(): NavController {
    var fragment: Fragment? = this
    while (fragment != null) {
        if (fragment is NavHostFragment) return fragment.navController
        fragment = fragment.parentFragment
    }
    throw IllegalStateException("Fragment $this does not have a NavController set")
}
