/*
 * Renders payment status by passing every PaymentViewState from the shared CheckoutViewModel to
 * render. Its title, subtitle and footer come from QrcLayoutConfigProvider.
 */
package app.qrc.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.result.QrcLayoutConfig
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentStatusFragment
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState

class QrcStatusFragment : PaymentStatusFragment() {

    private val viewModel by activityViewModels<CheckoutViewModel>()

    private val layoutConfig = QrcLayoutConfigProvider.config
    /**
     * Kept as a field so the same observer instance is registered each time the view is created.
     */
    private val stateObserver = Observer<PaymentViewState> { render(it) }

    override fun getTexts(): QrcLayoutConfig = layoutConfig

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.state().observe(viewLifecycleOwner, stateObserver)
    }
}
