package app.payment.qrc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.paypal.PayPalLayouts
import com.torlatro.sdk.feature.qrc.ui.payment.c_2
import com.torlatro.sdk.feature.qrc.ui.payment.e_2

class QrcPaymentFragment2 : e_2() {

    /**
     * Activity scope lets the child fragments' plain activityViewModels() calls reuse the instance
     * this factory builds.
     */
    private val viewModel by activityViewModels<QrcPaymentViewModel> {
        QrcPaymentViewModel.Factory(requireContext(), F(), E(), G())
    }

    private val stateObserver = Observer(::Q)

    override fun J(): c_2 {
        return QrcCardPaymentFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(PayPalLayouts.fragmentLayout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed even
        // if the fragment survives.
        viewModel.p().observe(viewLifecycleOwner, stateObserver)
        viewModel.B()

        // While the view exists, back presses stop here and the activity's default back handling
        // is not run.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            viewModel.t()
        }
    }
}
