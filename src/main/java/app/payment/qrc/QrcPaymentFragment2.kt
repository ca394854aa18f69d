/*
 * Entry fragment for a QR payment. It creates the activity-scoped view model and shows
 * QrcCardPaymentFragment as its content. It sends state changes to handleState and passes back
 * presses to the view model.
 */
package app.payment.qrc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.paypal.PayPalLayouts
import com.torlatro.sdk.feature.qrc.ui.payment.QrPaymentFragment
import com.torlatro.sdk.feature.qrc.ui.payment.ToolbarFragment

class QrcPaymentFragment2 : QrPaymentFragment() {

    /**
     * The factory runs only when the activity has no instance yet; a null reference becomes an
     * empty string.
     */
    private val viewModel by activityViewModels<QrcPaymentViewModel> {
        QrcPaymentViewModel.Factory(requireContext(), getPaymentId(), getCheckout(), getReference().orEmpty())
    }

    private val stateObserver = Observer(::handleState)

    override val contentFragment: ToolbarFragment
        get() = QrcCardPaymentFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(PayPalLayouts.fragmentLayout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.getState().observe(viewLifecycleOwner, stateObserver)
        viewModel.onStart()

        // The callback is bound to the view lifecycle, so it goes away with the view. While it is
        // active, it replaces the default back handling.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            viewModel.onBackPressed()
        }
    }
}
