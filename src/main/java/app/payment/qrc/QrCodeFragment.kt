/*
 * Shows the payment QR code, driven by the activity-scoped QrcPaymentViewModel. While the view
 * exists, the fragment observes that model's state. A starting state begins the transition, an
 * in-progress state goes to postRender, and every other state is ignored. The view model draws the
 * bitmap at the size the base class asks for.
 */
package app.payment.qrc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.torlatro.sdk.feature.qrc.ui.payment.QrCodeFragment as PaymentQrCodeFragment
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState

internal class QrCodeFragment: PaymentQrCodeFragment() {
    private val viewModel: QrcPaymentViewModel by activityViewModels()
    /**
     * Kept in a field so the same observer instance is reused each time a new view is created.
     */
    private val observer = Observer<PaymentViewState> {
        when (it) {
            is PaymentViewState.StartingState -> {
                this.startTransition()
            }
            is PaymentViewState.InProgressState -> {
                this.postRender(it)
            }
            else -> Unit
        }
    }
    private val config = QrCodeConfigs.config
    override val texts = config

    /**
     * The base class chooses size; the view model turns the state's payload into the bitmap.
     */
    override fun renderQrCode(state: PaymentViewState.InProgressState, size: Int) {
        qrCodeView.setImageBitmap(viewModel.generateQrBitmap(state.payload, size))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and start again
        // on the next view.
        viewModel.getState().observe(viewLifecycleOwner, observer)
    }
}
