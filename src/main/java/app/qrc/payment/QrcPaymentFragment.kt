/*
 * Shows payment result states from the shared CheckoutViewModel using the texts from
 * QrcScanConfigProvider.
 */
package app.qrc.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.result.ResultStrings
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentStateFragment

class QrcPaymentFragment : QrcPaymentStateFragment() {

    private val config = QrcScanConfigProvider.config

    private val viewModel by activityViewModels<CheckoutViewModel>()

    override fun getTexts(): ResultStrings = config

    /**
     * The view model owns dismissal, so this fragment only forwards the request.
     */
    override fun onDismiss() = viewModel.dismiss()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Renders the current state and every later state change while the view exists.
        viewModel.state().observe(viewLifecycleOwner) { renderState(it) }
    }
}
