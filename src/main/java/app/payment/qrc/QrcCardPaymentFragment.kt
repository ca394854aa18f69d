package app.payment.qrc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.result.CompletionFragment
import app.result.InfoFragment
import com.torlatro.sdk.feature.qrc.ui.payment.a_2
import com.torlatro.sdk.feature.qrc.ui.payment.b_2
import com.torlatro.sdk.feature.qrc.ui.payment.c_2
import com.torlatro.sdk.feature.qrc.ui.payment.d_2

/**
 * Never builds its own view model. It expects the activity-scoped instance to already exist.
 */
class QrcCardPaymentFragment : c_2() {

    /**
     * With no factory given, this depends on QrcPaymentFragment2 having created the view model
     * first.
     */
    private val viewModel by activityViewModels<QrcPaymentViewModel>()
    private val stateObserver = Observer(::S)
    /**
     * The same TitleResources object is shared by every instance, through the singleton provider.
     */
    private val config = QrcPaymentConfigProvider.config

    override fun B() = config

    override fun M() {
        super.M()

        if (viewModel.A()) {
            O()
        }
    }

    override fun G(): CompletionFragment {
        return QrcCardSettingsFragment()
    }

    override fun H(): a_2 {
        return QrcPaymentStateFragment()
    }

    override fun I(): InfoFragment {
        return PayPalInfoFragment()
    }

    override fun J(): b_2 {
        return PaymentStatusFragment()
    }

    override fun K(): d_2 {
        return QrCodeFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A separate observer on the same p() stream as the parent fragment, tied to this view's
        // lifecycle.
        viewModel.p().observe(viewLifecycleOwner, stateObserver)
    }
}
