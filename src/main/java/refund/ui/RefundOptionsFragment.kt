/*
 * Lists every WalletRefundResult as a tappable option. The tapped result goes to the
 * RefundViewModel shared with BaseRefundFragment, which then changes state.
 */
package refund.ui

import androidx.fragment.app.activityViewModels
import payment.status.OptionListFragment
import payment.status.WalletRefundResult

class RefundOptionsFragment : OptionListFragment() {

    /**
     * No factory is given here, so this relies on BaseRefundFragment having already created the
     * activity's instance.
     */
    private val viewModel: RefundViewModel by activityViewModels()

    override fun setUpViews() {
        for (result in WalletRefundResult.values()) {
            addOptionItem(
                value = result
            ) {
                viewModel.handleResult(result)
            }
        }
    }
}
