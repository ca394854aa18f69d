/*
 * Shows the payment QR code by watching the shared CheckoutViewModel. A StartingState triggers the
 * start transition, and an InProgressState goes to postRender. The bitmap itself comes from the
 * view model.
 */
package app.qrc.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.result.PaymentReadyTitle
import com.torlatro.sdk.feature.qrc.ui.payment.BaseQrCodeFragment
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState

class QrCodeFragment : BaseQrCodeFragment() {

    private val viewModel by activityViewModels<CheckoutViewModel>()
    /**
     * Any state other than these two is ignored here.
     */
    private val stateObserver = Observer<PaymentViewState> { state ->
        when (state) {
            is PaymentViewState.StartingState -> startTransition()
            is PaymentViewState.InProgressState -> postRender(state)
        }
    }
    private val config = QrcStyleConfigProvider.config

    override fun getTexts(): PaymentReadyTitle = config

    /**
     * The view model builds the bitmap from the state's payload at the size the base class
     * requests.
     */
    override fun renderQrCode(state: PaymentViewState.InProgressState, size: Int) =
        qrCodeView.setImageBitmap(viewModel.generateQrCode(state.payload, size))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.state().observe(viewLifecycleOwner, stateObserver)
    }
}
