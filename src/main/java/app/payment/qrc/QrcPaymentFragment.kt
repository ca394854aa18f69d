/*
 * Result screen for the QR payment that shows the texts from QrcPaymentConfigs. It renders states
 * from the shared view model and sends dismissal back to that model.
 */
package app.payment.qrc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.result.ResultStrings
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentStateFragment as PaymentResultFragment

class QrcPaymentFragment: PaymentResultFragment() {
    private val config = QrcPaymentConfigs.config
    /**
     * activityViewModels returns the instance shared by every QR fragment in the same activity, so
     * onDismiss acts on the flow the others observe.
     */
    private val viewModel: QrcPaymentViewModel by activityViewModels()
    override val texts: ResultStrings = config
    override fun onDismiss() {
        viewModel.onDismiss()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws the current state and every later state change while the view exists.
        viewModel.getState().observe(viewLifecycleOwner) { state -> state?.let(::renderState) }
    }
}
