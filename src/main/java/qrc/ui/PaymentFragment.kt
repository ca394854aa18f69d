/*
 * Base for payment screens that share the activity's PaymentViewModel. On view creation it reads
 * the current state once and shows a failure only for FailedState, and it forwards dismissal to
 * the view model.
 */
package qrc.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentStateFragment

abstract class PaymentFragment : QrcPaymentStateFragment() {

    val viewModel: PaymentViewModel by activityViewModels()

    private fun handleState(state: PaymentState?) {
        when (state) {
            is PaymentState.FailedState -> showFailure(state.reason)
            else -> Unit
        }
    }

    override fun onDismiss() {
        viewModel.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleState(viewModel.state.value)
    }
}
