/*
 * Hosts the activation screen by inflating its layout and handing the SDK an
 * ActivationSheetFragment as content. It feeds state from the activity-scoped ActivationViewModel
 * into onStateChanged. The observer is registered in onViewCreated before submit is called, so
 * states produced by submit reach it.
 */
package app.qrc.activation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.paypal.PayPalLayouts as Layouts
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationFragment as SheetFragment
import ui.activation.AccessibilityFragment
import ui.activation.ActivationState

internal class ActivationFragment : AccessibilityFragment() {
    companion object {
        fun newInstance(): ActivationFragment = ActivationFragment()
    }

    /**
     * The view model is built through Factory in the activity's store. ActivationSheetFragment's
     * plain activityViewModels() call then gets this same instance from that store.
     */
    private val viewModel: ActivationViewModel by activityViewModels { ActivationViewModel.Factory() }
    private val stateObserver: Observer<ActivationState> = Observer { handleState(it) }
    private val sharedState = SharedCoordinator.sharedInstance

    private fun handleState(state: ActivationState) {
        onStateChanged(state)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Layouts.activationFragment, container, false)
    }

    override fun createContentFragment(): SheetFragment = ActivationSheetFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so it detaches when the view is destroyed
        // and is registered again on the next onViewCreated.
        viewModel.getState().observe(viewLifecycleOwner, stateObserver)
        viewModel.submit()
    }
}
