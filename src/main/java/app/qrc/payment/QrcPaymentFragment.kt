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

    override fun onDismiss() = viewModel.dismiss()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Renders only the state present when the view is created. No observer is registered, so
        // later state changes do not reach this fragment.
        renderState(viewModel.state().value)
    }
}
