package navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.torlatro.sdk.ui.TorlatroViewModel

/**
 * Base fragment class with access to the feature host shared through the activity
 */
abstract class BaseFeatureFragment : Fragment() {

    private val viewModel by activityViewModels<TorlatroViewModel> { TorlatroViewModel.TorlatroViewModelFactory(requireActivity().intent) }
    /**
     * Resolved on each access through the activity view model, so it needs an attached activity.
     */
    val featureHost: FeatureHost
        get() = viewModel

    /**
     * provide parent fragment manager or null if the Fragment is not attached
     */
    val parentFragmentManagerOrNull: FragmentManager?
        get() = try {
            // parentFragmentManager throws when the fragment is detached. Any exception here
            // yields null instead.
            parentFragmentManager
        } catch (e: Exception) {
            null
        }
}
