package com.fenvevo.base.common.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T) =
    FragmentViewBindingDelegate(
        viewBindingFactory
    )

/**
 * Get the [LifecycleCoroutineScope] from the view lifecycle owner for usages inside a Fragment.
 * See [viewLifecycleOwner].[lifecycleScope] for getting the scope for long running operations
 * and avoid memory leaks.
 *
 * @see lifecycleScope for more examples how to use the scope more securely.
 */
val Fragment.viewScope: LifecycleCoroutineScope
    get() = viewLifecycleOwner.lifecycleScope

/**
 * Navigate up in the Fragment's navigation graph, if possible, or finish the
 * [Fragment.getActivity].
 *
 * @return true if the navigation up was successful, false otherwise.
 */
fun Fragment.navigateUpOrFinish(): Boolean {
    // Returns true even when it finishes the activity. It returns false only when the fragment is
    // not added.
    return if (isAdded) {
        val fragmentsPopped = findNavController().popBackStack()
        // popBackStack returns false when nothing is left to pop, so the activity closes.
        if (!fragmentsPopped) {
            requireActivity().finish()
        }
        true
    } else {
        false
    }
}
