/*
 * Toolbar screen for the QRC payment flow. It supplies loading, failure and selection child
 * fragments and drives them from the activity-scoped PaymentViewModel, whose state updates go to
 * applyState.
 */
package qrc.ui2

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.resources.QrcLayouts
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentStateFragment as a_2
import qrc.ui.PaymentSelectionFragment
import qrc.ui.PaymentState
import qrc.ui.PaymentViewModel
import qrc.ui.ToolbarFragment
import payment.status.OptionListFragment
import payment.status.ProcessingFragment

class QrcFragment : ToolbarFragment() {
    private val viewModel by activityViewModels<PaymentViewModel>()

    override val titleRes: Int = QrcLayouts.PAYMENT

    private val resultObserver = Observer { result: PaymentState -> applyState(result) }

    override fun createLoadingFragment(): ProcessingFragment = ProcessingFragment()

    /**
     * This compiles only while ComponentFragment remains a subtype of the imported a_2 type.
     */
    override fun createFailureFragment(): a_2 = ComponentFragment()

    override fun createSelectionFragment(): OptionListFragment = PaymentSelectionFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties updates to the view's lifetime, so applyState
        // stops after the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner, resultObserver)
    }
}
