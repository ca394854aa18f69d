// Stand-in for androidx.navigation (Jetpack Navigation), which the registry does not serve:
// only the members the Fenvevo base library calls.
package androidx.navigation

import android.os.Bundle

interface NavDirections {
    val actionId: Int
    val arguments: Bundle
}
