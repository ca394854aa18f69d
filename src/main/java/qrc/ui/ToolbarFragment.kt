/*
 * Base for the screen inside the payment flow that pairs a toolbar with one content child.
 * applyState maps a PaymentState to toolbar visibility and to a child fragment built by the
 * subclass. setupToolbar runs in onViewCreated, and toolbar is lateinit, so applyState must not be
 * called before then. Completed, Initial and Invalid states leave the screen unchanged.
 */
package qrc.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentStateFragment
import resources.IdResources
import resources.LayoutResources
import payment.status.OptionListFragment
import payment.status.ProcessingFragment

abstract class ToolbarFragment : Fragment() {
    /**
     * Full class name of the shown child; it is not saved, so after recreation the first applied
     * state always replaces the container.
     */
    private var currentFragmentName: String? = null

    @get:StringRes
    abstract val titleRes: Int

    abstract fun createFailureFragment(): QrcPaymentStateFragment

    abstract fun createLoadingFragment(): ProcessingFragment

    abstract fun createSelectionFragment(): OptionListFragment

    private fun showChildFragment(fragment: Fragment) {
        val fragmentName = fragment::class.java.name
        if (currentFragmentName != fragmentName) {
            childFragmentManager
                .beginTransaction()
                .disallowAddToBackStack()
                .setReorderingAllowed(true)
                .replace(IdResources.contentContainer, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit()
            currentFragmentName = fragmentName
        }
    }

    private fun onNavigateUp(view: View) {
        // Sends the up arrow through the activity's back handling, so under PaymentFlowFragment it
        // cancels the payment just as the back button does.
        activity?.onBackPressed()
    }

    private fun setupToolbar(view: View) {
        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.setTitle(getString(titleRes))
        toolbar.setNavigationOnClickListener(::onNavigateUp)
    }

    lateinit var toolbar: Toolbar

    open fun applyFailed(state: PaymentState.FailedState) {
        // When finish is true the host is closing, so only the toolbar is hidden and no child is
        // swapped.
        toolbar.visibility = View.INVISIBLE
        toolbar.isEnabled = false
        if (!state.finish) {
            showChildFragment(createFailureFragment())
        }
    }

    open fun applyLoading() {
        toolbar.visibility = View.INVISIBLE
        toolbar.isEnabled = true
        showChildFragment(createLoadingFragment())
    }

    open fun applySelection() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true
        showChildFragment(createSelectionFragment())
    }

    fun applyState(state: PaymentState) {
        when (state) {
            is PaymentState.SelectionState -> applySelection()
            is PaymentState.LoadingState -> applyLoading()
            is PaymentState.FailedState -> applyFailed(state)
            else -> Unit
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutResources.toolbarFragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view)
    }
}
