/*
 * Fills the SDK's activation bottom sheet with its content view, string config and page list. It
 * forwards retry, page, toggle and link-click events to the view model shared with
 * ActivationFragment. Only Failed, Step2 and Toggled states change the sheet, through the base
 * class's showError, updateSubtitle and updateHeaderEnabled.
 */
package app.qrc.activation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationConfig
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationFragment
import com.torlatro.sdk.feature.qrc.ui.activation.QrcActivationBottomSheetContentView
import ui.activation.ActivationState
import ui.activation.ItemList
import ui.activation.LinkType

internal class ActivationSheetFragment : ActivationFragment() {

    /**
     * No factory is given, so this relies on the activity store already holding the instance that
     * ActivationFragment created through Factory.
     */
    private val viewModel: ActivationViewModel by activityViewModels()
    private val stateObserver: Observer<ActivationState> = Observer { handleState(it) }
    private val listener: QrcActivationBottomSheetContentView.TypeClickListener = object: QrcActivationBottomSheetContentView.TypeClickListener {
        override fun onTypeClicked(type: LinkType) {
            // The view model turns the clicked link type into the intent handed to launchIntent.
            launchIntent(viewModel.openLink(type))
        }
    }

    /**
     * The view is built lazily on the first createContentView call, because requireContext needs
     * an attached fragment. Every later call returns this same view, whose click listener is bound
     * to this fragment's lifecycle.
     */
    private val contentView by lazy {
        QrcActivationBottomSheetContentView.create(requireContext(),
            getString(ActivationResources.displayNameRes), viewModel.providerName).also {
            it.observeLifecycle(this, listener)
        }
    }

    private fun handleState(state: ActivationState) {
        // Any other state leaves the sheet unchanged.
        when (state) {
            is ActivationState.Failed -> showError(state.error)
            is ActivationState.Step2 -> updateSubtitle(state.step)
            is ActivationState.Toggled -> updateHeaderEnabled(state.enabled)
            else -> Unit
        }
    }

    override fun createContentView(): QrcActivationBottomSheetContentView = contentView
    override fun getConfig(): ActivationConfig = ActivationResources
    /**
     * The pager gets the four pages built by the view model, in the order they are listed there.
     */
    override fun createItemList(): ItemList = viewModel.createPaymentOptions()

    override fun onRetry() = viewModel.startActivation()

    override fun onPageSelected(position: Int, isLast: Boolean) = viewModel.onPageChanged(position, isLast)

    override fun onToggled(isChecked: Boolean) = viewModel.toggleConsent(isChecked)

    /**
     * Expanding the sheet triggers no action.
     */
    override fun onSheetExpanded() = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This observer is registered alongside the one in ActivationFragment, so each state
        // reaches both the host and the sheet.
        viewModel.getState().observe(viewLifecycleOwner, stateObserver)
    }
}
