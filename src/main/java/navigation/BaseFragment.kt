package navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the SDK's screens that hand a result back to whoever showed them.
 */
abstract class BaseFragment : Fragment() {

    /**
     * The fragment manager a result is set on: the one this fragment was added to, or null when
     * it is not attached (a result sent then is dropped).
     */
    fun findResultFragmentManager(): FragmentManager? =
        if (isAdded) parentFragmentManager else null
}
