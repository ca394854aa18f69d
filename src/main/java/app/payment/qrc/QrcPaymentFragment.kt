package app.payment.qrc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.result.ResultStrings
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentStateFragment as PaymentResultFragment

class QrcPaymentFragment: PaymentResultFragment() {
    private val config = QrcPaymentConfigs.config
    private val viewModel: QrcPaymentViewModel by activityViewModels()
    override val texts: ResultStrings = config
    override fun onDismiss() {
        viewModel.onDismiss()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws the state current at view creation. Later state changes are not observed here.
        viewModel.getState().value?.let(::renderState)
    }
}
