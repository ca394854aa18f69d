/*
 * Runs the refund screen. It inflates a layout that holds a toolbar and a child container, then
 * observes a RefundViewModel scoped to the activity. It swaps child fragments to match each state
 * and finishes the feature host with a result that subclasses build. The order is: onViewCreated
 * sets up the toolbar, starts observing and calls markReady, which moves Initial to Ready and
 * shows the options list. Picking an option posts Loading, then Success or Failure, and either of
 * those ends the flow.
 */
package refund.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.torlatro.sdk.feature.qrc.QrcAction
import com.torlatro.sdk.ui.TorlatroResult
import loading.LoadingFragment
import navigation.BaseFeatureFragment as BaseTorlatroFragment
import refund.ui.RefundViewModel.RefundViewModelFactory
import resources.IdResources
import resources.LayoutResources
import resources.StringResources

abstract class BaseRefundFragment() : BaseTorlatroFragment() {

    private lateinit var toolbar: Toolbar
    /**
     * This is read only when the view model is first created, because the factory calls it. If the
     * host's action is not a QrcRefund, it throws IllegalArgumentException.
     */
    private val refundAction: QrcAction.QrcRefund by lazy {
        (featureHost.action as? QrcAction.QrcRefund) ?: throw IllegalArgumentException("The Action must be of type QrcRefund")
    }

    /**
     * Scoped to the activity, so RefundOptionsFragment gets this same instance. The factory runs
     * only if no instance exists yet.
     */
    private val viewModel: RefundViewModel by activityViewModels {
        RefundViewModelFactory(
            refundAction.paymentId,
            refundAction.amount
        )
    }

    /**
     * Kept as a field so the same observer instance is registered for each view.
     */
    private val stateObserver =
        Observer<RefundState> { state -> onStateChanged(state) }

    // region currentFragment name
    private var currentFragmentName: String? = null
    // endregion

    //region Fragment Handling
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutResources.fragmentRefund, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view)
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and resume with
        // the latest state on a new view.
        viewModel.state.observe(viewLifecycleOwner, stateObserver)
        // This has an effect only while the state is Initial. A recreated view therefore redraws
        // the current state instead of resetting to Ready.
        viewModel.markReady()
    }

    private fun showFragment(fragment: Fragment) {
        // Skips the replace when the same class is already shown, for example a second Loading
        // while Loading is displayed. The name is recorded only after the commit runs, so two
        // calls made before then both replace.
        if (currentFragmentName != fragment::class.java.simpleName) {
            childFragmentManager
                .beginTransaction()
                .replace(IdResources.refundFragmentContainer, fragment)
                .runOnCommit { recordFragmentName(fragment) }
                .commit()
        }
    }

    private fun recordFragmentName(fragment: Fragment) {
        currentFragmentName = fragment::class.java.simpleName
    }
    // endregion

    // region State management
    private fun onStateChanged(state: RefundState?) {
        // Ready and Loading swap child fragments. Success and Failure end the flow instead, and
        // Initial and null do nothing.
        when (state) {
            is RefundState.FailureState -> renderFailure(state)
            RefundState.InitialState -> Unit
            RefundState.LoadingState -> showLoading()
            RefundState.ReadyState -> showRefundOptions()
            is RefundState.SuccessState -> renderSuccess(state)
            null -> Unit
        }
    }

    private fun renderSuccess(state: RefundState.SuccessState) {
        // The subclass decides how the refund maps to the host's result.
        featureHost.finish(mapSuccessResult(state))
    }

    private fun renderFailure(state: RefundState.FailureState) {
        featureHost.finish(mapFailureResult(state))
    }

    private fun showLoading() {
        showFragment(LoadingFragment())
    }

    private fun showRefundOptions() {
        val optionListFragment = RefundOptionsFragment()
        showFragment(optionListFragment)
    }

    // endregion

    abstract fun mapSuccessResult(state: RefundState.SuccessState): TorlatroResult

    abstract fun mapFailureResult(state: RefundState.FailureState): TorlatroResult
    // region interactions
    private fun setupToolbar(view: View) {
        toolbar = view.findViewById<Toolbar>(IdResources.toolbar).apply {
            title = getString(StringResources.refundToolbarTitle)
            // Hands the navigation tap to the activity's own back handling.
            setNavigationOnClickListener { navigateBack(view) }
        }
    }

    private fun navigateBack(view: View) {
        activity?.onBackPressed()
    }
    // endregion
}
