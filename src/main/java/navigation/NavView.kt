package navigation

import androidx.fragment.app.Fragment

/**
 * Navigation representation for a view
 *
 * @property fragment The fragment representing the view
 * @property replace if true, replace existing content with the view, else add this view to the container
 * @property backstackTag The name of the backstack state, this view should be added to
 */
data class NavView(
        val fragment: Fragment,
        val replace: Boolean = true,
        val backstackTag: String? = null)
