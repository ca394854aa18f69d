/*
 * Lists one option per WalletPaymentResult constant, in declaration order, and tapping an option
 * passes that constant to the shared view model's select.
 */
package qrc.ui

import androidx.fragment.app.activityViewModels
import payment.status.OptionListFragment
import payment.status.WalletPaymentResult

class PaymentSelectionFragment : OptionListFragment() {
    private val viewModel: PaymentViewModel by activityViewModels()

    override fun setUpViews() {
        for (result in WalletPaymentResult.values()) {
            addOptionItem(result) { viewModel.select(result) }
        }
    }
}
