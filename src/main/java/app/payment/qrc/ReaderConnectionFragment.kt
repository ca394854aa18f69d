/*
 * Info screen for the QR payment. Its content comes from string resources and from the payment id
 * and code on the shared view model. It asks that model for link intents and tells it when the
 * view appears and when it is torn down.
 */
package app.payment.qrc

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.resources.QrcStrings
import app.result.InfoContent
import app.result.InfoFragment
import ui.activation.LinkType

class ReaderConnectionFragment : InfoFragment() {
    private val viewModel: QrcPaymentViewModel by activityViewModels()
    /**
     * lazy defers getString until the first getContent call, once the fragment is attached. The id
     * and code are read only then, so later changes on the view model are not shown.
     */
    private val infoContent: InfoContent by lazy {
        InfoContent(
            getString(QrcStrings.TITLE),
            getString(QrcStrings.INFO_TITLE),
            getString(QrcStrings.INFO_ITEM_ONE),
            getString(QrcStrings.INFO_ITEM_TWO),
            getString(QrcStrings.INFO_ITEM_THREE),
            viewModel.paymentId,
            viewModel.paymentCode,
        )
    }

    override fun getContent(): InfoContent = infoContent

    override fun createLinkIntent(type: LinkType): Intent? = viewModel.getTermsIntent(type)

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with onScreenShown in onViewCreated; a view recreated from the back stack fires
        // both calls again.
        viewModel.onScreenHidden()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.onScreenShown()
    }
}
