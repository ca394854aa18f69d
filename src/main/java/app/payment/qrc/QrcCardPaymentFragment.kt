/*
 * Hosts the card payment screen inside the toolbar parent. Each create method hands the parent a
 * new fragment for one role. The fragment also watches the activity-scoped view model's state with
 * its own observer.
 */
package app.payment.qrc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.result.CompletionFragment
import app.result.InfoFragment
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentStatusFragment
import com.torlatro.sdk.feature.qrc.ui.payment.QrCodeFragment as PaymentQrCodeFragment
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentStateFragment as PaymentResultFragment
import com.torlatro.sdk.feature.qrc.ui.payment.ToolbarFragment

internal class QrcCardPaymentFragment : ToolbarFragment() {

    /**
     * No factory is given here, so this expects the instance that QrcPaymentFragment2 already
     * built in the same activity.
     */
    private val viewModel by activityViewModels<QrcPaymentViewModel>()
    private val stateObserver = Observer(::render)
    /**
     * Uses the logo and background pair as the parent's labels, not the card completion title.
     */
    private val config = QrcPaymentConfigProvider.config

    override val labels = config

    override fun showToolbarWithInfo() {
        super.showToolbarWithInfo()

        // The info sheet opens only when consumePendingFlag() returns true.
        if (viewModel.consumePendingFlag()) {
            showInfoSheet()
        }
    }

    override fun createStatusFragment(): CompletionFragment {
        return QrcCardSettingsFragment()
    }

    override fun createFallbackFragment(): PaymentResultFragment {
        return QrcPaymentFragment()
    }

    override fun createInfoFragment(): InfoFragment {
        return ReaderConnectionFragment()
    }

    override fun createPaymentFragment(): PaymentStatusFragment {
        return QrcPaymentStateFragment()
    }

    override fun createHelpFragment(): PaymentQrCodeFragment {
        return QrCodeFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A separate observer on the same getState() stream as the parent fragment, tied to this view's
        // lifecycle.
        viewModel.getState().observe(viewLifecycleOwner, stateObserver)
    }
}
