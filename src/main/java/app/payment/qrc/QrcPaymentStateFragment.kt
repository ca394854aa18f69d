/*
 * Status screen for the QR payment that uses the QuickPayConfigs layout texts. While its view
 * exists, it passes every state from the activity-scoped view model to render.
 */
package app.payment.qrc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.result.QrcLayoutConfig
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentStatusFragment
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState

internal class QrcPaymentStateFragment: PaymentStatusFragment() {
    private val viewModel: QrcPaymentViewModel by activityViewModels()
    /**
     * This screen takes its texts from QuickPayConfigs, not from QrcPaymentConfigs.
     */
    private val config = QuickPayConfigs.config

    override val texts: QrcLayoutConfig = config

    /**
     * Held in a field so one observer instance serves every view this fragment creates.
     */
    private val stateObserver = Observer<PaymentViewState> { it ->
        render(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getState().observe(viewLifecycleOwner, stateObserver)
    }
}
