/*
 * Shows the completion screen with the PayPal completion title. When its animation ends, it
 * reports the finished payment to the activity-scoped view model.
 */
package app.payment.qrc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.result.CompletionFragment

class QrcCardSettingsFragment : CompletionFragment() {

    private val viewModel by activityViewModels<QrcPaymentViewModel>()
    private val config = QrcCardConfigProvider.config

    override fun getContent() = config

    /**
     * super is not called. Nothing else in this class reaches viewModel.onQrcPaymentFinished().
     */
    override fun onAnimationEnd() {

        viewModel.onQrcPaymentFinished()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only delegates to the parent and adds nothing.
        super.onViewCreated(view, savedInstanceState)
    }
}
