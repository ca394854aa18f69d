/*
 * Bottom-sheet content of the activation flow. It builds the QR-code content view and lists a
 * single illustrated item. It forwards start, cancel, consent and link clicks to the
 * activity-scoped QrcActivationViewModel. It observes the same view model state as the host and
 * turns each state into a base-class show call.
 */
package app.activation.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.illustration.IllustrationType
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationFragment
import com.torlatro.sdk.feature.qrc.ui.activation.QrcActivationBottomSheetContentView
import resources.QrcStrings
import ui.activation.ActivationState
import ui.activation.ItemList
import ui.activation.LinkType
import ui.activation.ListItem

internal class QrcActivationSheetFragment : ActivationFragment() {
    /**
     * No factory is given here, so this returns the instance the host fragment already created in
     * the activity's store.
     */
    private val viewModel: QrcActivationViewModel by activityViewModels()
    private val stateObserver = Observer { state: ActivationState ->
        onStateChanged(state)
    }
    private val config: ActivationViewConfig = ActivationViewConfig

    /**
     * Lazy, so the view is built on the first createContentView call. At that point
     * requireContext() works and the listener declared below is already initialized. The view is
     * then bound to this fragment's lifecycle with that listener.
     */
    private val contentView: QrcActivationBottomSheetContentView by lazy {
        QrcActivationBottomSheetContentView
            .factory
            .create(
                requireContext(),
                getString(ActivationViewConfig.imageRes),
                getString(ActivationViewConfig.iconRes),
            ).also { it.observeLifecycle(this, listener) }
    }
    private val listener =
        object : QrcActivationBottomSheetContentView.TypeClickListener {
            // Each click on a link type hands the view model's openLink result for that type to
            // startIntent.
            override fun onTypeClicked(type: LinkType) = startIntent(viewModel.openLink(type))
        }

    private fun onStateChanged(state: ActivationState) {
        Log.i("###", "State is $state")
        when (state) {
            is ActivationState.Failed -> showError(state.error)
            is ActivationState.Step2 -> showStep(state.step)
            is ActivationState.Toggled -> showToggled(state.enabled)
        }
    }

    override fun createItemList(): ItemList =
        ItemList(listOf(ListItem(QrcStrings.listItemText, IllustrationType.KLARNA_TORLATRO_2)))

    override fun onStartActivation() = viewModel.startActivation()

    override fun onCancel() = viewModel.onCancel()

    override fun createContentView(): View = contentView

    override fun onPageChanged(
        position: Int,
        isLastPage: Boolean,
    ) = Unit

    override fun toggleConsent(isChecked: Boolean) = viewModel.toggleConsent(isChecked)

    override fun getViewConfig(): ActivationViewConfig = config

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner, stateObserver)
    }
}
