/*
 * Shows one option for every RefundResult2 value; tapping an option passes that result and the
 * current context to the activity-scoped refund view model.
 */
package ui.refund.devmode

import androidx.fragment.app.activityViewModels
import payment.status.OptionListFragment
import payment.status.RefundResult2

class DevModeActionsFragment : OptionListFragment() {

    private val viewModel: DevModeCardRefundViewModel by activityViewModels()

    override fun setUpViews() {
        // Without an attached context no options are added, since each failure path needs a
        // context to build its reason.
        context?.let { context ->
            RefundResult2.values().forEach { result ->
                addOptionItem(result) { viewModel.handleResult(result, context) }
            }
        }
    }
}
