/*
 * Hosts the dev-mode refund flow and turns each RefundState into a screen or an ending. It builds
 * the activity-scoped view model from the host's CardRefund action, observes its state, then calls
 * reset, so a fresh Initial becomes Reset and shows the option list. A choice there moves to
 * Loading, which shows the processing screen. Success or Failure then delivers a RefundResult to
 * the feature host and finishes.
 */
package ui.refund.devmode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.torlatro.sdk.feature.cardreader.ui.CardAction
import com.torlatro.sdk.feature.cardreader.ui.refunds.RefundResult
import cardreader.ui.impl.R
import navigation.BaseFeatureFragment
import payment.status.ProcessingFragment

class RefundFragment : BaseFeatureFragment() {

    /**
     * Kept lazy so featureHost is read only when the view model is first needed; a non-CardRefund
     * action throws.
     */
    private val refundLazy = lazy {
        featureHost.action as? CardAction.CardRefund
            ?: throw IllegalArgumentException("The Action must be of type CardRefund")
    }
    private val refund by refundLazy
    private val viewModel: DevModeCardRefundViewModel by activityViewModels {
        DevModeCardRefundViewModel.DevModeCardRefundViewModelFactory(refund)
    }

    /**
     * Holds the simple class name of the shown child, recorded only once its transaction commits.
     */
    private var currentFragmentName: String? = null

    private val stateObserver = Observer<RefundState>(::render)

    private fun showFragment(fragment: Fragment) {
        // A repeat state for the same screen, such as Loading after a view rebuild, does not
        // replace the child again.
        if (currentFragmentName == fragment.javaClass.simpleName) {
            return
        }

        childFragmentManager
            .beginTransaction()
            .disallowAddToBackStack()
            .setReorderingAllowed(true)
            .replace(R.id.fragment_container, fragment)
            .runOnCommit { currentFragmentName = fragment.javaClass.simpleName }
            .commit()
    }

    private fun onRefundCompleted(state: RefundState.Success) {
        featureHost.deliverResult(RefundResult.Completed(state.payload))
        featureHost.finish()
    }

    private fun onRefundFailed(state: RefundState.Failure) {
        featureHost.deliverResult(RefundResult.Failed(state.reason))
        featureHost.finish()
    }

    private fun showPaymentScreen() = showFragment(ProcessingFragment())

    private fun showDevModeScreen() = showFragment(DevModeActionsFragment())

    private fun render(state: RefundState) = when (state) {
        is RefundState.Initial -> Unit
        is RefundState.Reset -> showDevModeScreen()
        is RefundState.Loading -> showPaymentScreen()
        is RefundState.Failure -> onRefundFailed(state)
        is RefundState.Success -> onRefundCompleted(state)
    }

    private fun setUpToolbar(view: View) {
        val titleToolbar = view.findViewById<Toolbar>(R.id.toolbar)
        titleToolbar.title = getString(R.string.dev_mode_refund_title)
        titleToolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_dev_mode_refund, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpToolbar(view)

        // Observing before reset matters: when the view is rebuilt the state is no longer Initial,
        // so reset keeps it and the observer re-renders the latest state.
        viewModel.state.observe(viewLifecycleOwner, stateObserver)
        viewModel.reset()
    }
}
