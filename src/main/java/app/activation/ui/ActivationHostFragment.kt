/*
 * Hosts the QR-code activation flow. It inflates its own layout and supplies a
 * QrcActivationSheetFragment as content. Once its view exists, it subscribes to the
 * activity-scoped QrcActivationViewModel state and then calls submit(). The view model is first
 * created here through its Factory, which makes the shared instance the sheet fragment later looks
 * up without one.
 */
package app.activation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.torlatro.sdk.feature.qrc.ui.activation.ActivationFragment
import resources.QrcLayouts
import ui.activation.AccessibilityFragment
import ui.activation.ActivationState
import ui.activation.TitleHolder

internal open class ActivationHostFragment : AccessibilityFragment() {
    private val viewModel: QrcActivationViewModel by activityViewModels {
        QrcActivationViewModel.Factory()
    }
    private val stateObserver = Observer { state: ActivationState ->
        onStateChanged(state)
    }
    private val config: TitleHolder = defaultActivationConfig

    companion object

    override fun createContentFragment(): ActivationFragment = QrcActivationSheetFragment()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(QrcLayouts.activationHost, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner, stateObserver)
        viewModel.submit()
    }
}
