/*
 * Base fragment that swaps activation content in reaction to ActivationState and keeps only the
 * topmost child fragment's view exposed to accessibility services. onStateChanged turns Loading
 * into a content replacement built by the subclass's createContentFragment, and Completed into
 * featureHost.finish(); every other state is ignored. The back-stack listener is added in
 * onViewCreated and removed in onDestroyView, so it lives exactly as long as the view.
 */
package ui.activation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationFragment
import navigation.BaseFeatureFragment as BaseTorlatroFragment
import res.IdResources

internal abstract class AccessibilityFragment: BaseTorlatroFragment() {

    abstract fun createContentFragment(): ActivationFragment

    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    fun onStateChanged(state: ActivationState) {
        when(state) {
            is ActivationState.Loading -> showContent()
            is ActivationState.Completed -> hideKeyboard()
            else -> {}
        }
    }

    private fun showContent() = replaceContent(createContentFragment())

    private fun hideKeyboard() = featureHost.finish()

    /**
     * Uses the parent's fragment manager, not childFragmentManager, so the content container is
     * looked up among the parent's views.
     */
    fun replaceContent(fragment: Fragment) {
        parentFragmentManager
            .beginTransaction()
            .replace(IdResources.contentContainer, fragment)
            .commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listener = FragmentManager.OnBackStackChangedListener {
            // Only the topmost child fragment stays visible to accessibility services
            var first = true
            // Walks children from the most recently added. The first one that has a view gets
            // AUTO, and every later one is hidden together with its descendants. A child with no
            // view is skipped and does not take the visible slot. For example, with children [A,
            // B, C] where C has no view, B stays visible and A is hidden.
            childFragmentManager.fragments.asReversed().forEach {
                val view = it.view ?: return@forEach
                view.importantForAccessibility = if (first) {
                    first = false
                    View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                } else
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }
        }
        childFragmentManager.addOnBackStackChangedListener(listener)
        backStackListener = listener
    }

    override fun onDestroyView() {
        // Removed before super so that the listener, which reads childFragmentManager, does not
        // outlive the destroyed view. A recreated view registers a fresh listener.
        backStackListener?.let { childFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroyView()
    }
}
