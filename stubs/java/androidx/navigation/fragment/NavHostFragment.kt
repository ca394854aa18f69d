// Stand-in for androidx.navigation (Jetpack Navigation), which the registry does not serve:
// only the members the Fenvevo base library calls.
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

open class NavHostFragment : Fragment() {
    val navController: NavController = NavController()
}
