/*
 * Hosts the checkout screen. It inflates the layout, links an activity-scoped CheckoutViewModel to
 * the view and passes each published PaymentViewState to handleState. It then starts the flow with
 * begin() and sends back presses to the view model.
 */
package app.qrc.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState
import com.torlatro.sdk.feature.qrc.ui.payment.QrPaymentFragment
import com.torlatro.sdk.feature.qrc.ui.payment.ToolbarFragment
import layouts.LayoutResources

open class CheckoutFragment : QrPaymentFragment() {

    /**
     * This factory runs only when the activity holds no CheckoutViewModel yet. It reads paymentId,
     * checkout and reference on first access of this property.
     */
    private val viewModel by activityViewModels<CheckoutViewModel>(
        factoryProducer = {
            CheckoutViewModel.Factory(
                context = requireContext(),
                purchaseId = paymentId,
                definition = checkout,
                reference = reference
            )
        }
    )
    private val stateObserver = Observer<PaymentViewState> { handleState(it) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(LayoutResources.checkoutFragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is registered before begin() so it is already in place for whatever begin()
        // publishes.
        viewModel.state().observe(viewLifecycleOwner, stateObserver)
        viewModel.begin()
        // While this view exists, the callback consumes back presses, so the view model decides
        // what back does.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            viewModel.onBackPressed()
        }
    }

    override fun createPaymentFragment(): ToolbarFragment {
        return ActionEndSession()
    }
}
