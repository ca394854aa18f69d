/*
 * Info screen with scan instructions. It starts the shared CheckoutViewModel when its view is
 * created and stops it when the view is destroyed. Link taps are turned into Intents by the view
 * model.
 */
package app.qrc.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.result.InfoContent
import app.result.InfoFragment
import resources.QrcStrings
import ui.activation.LinkType

class ScanFragment : InfoFragment() {

    private val viewModel by activityViewModels<CheckoutViewModel>()

    /**
     * Lazy because getString needs an attached context. The texts are resolved on first use and
     * then reused for the life of this fragment instance.
     */
    private val strings by lazy {
        InfoContent(
            title = getString(QrcStrings.scanTitle),
            description = getString(QrcStrings.scanDescription),
            infoTitle = getString(QrcStrings.scanInfoTitle),
            infoItemOne = getString(QrcStrings.scanInfoItemOne),
            infoItemTwo = getString(QrcStrings.scanInfoItemTwo),
            infoItemThree = getString(QrcStrings.scanInfoItemThree),
            footer = getString(QrcStrings.scanInfoFooter)
        )
    }

    override fun getContent(): InfoContent = strings

    override fun createLinkIntent(type: LinkType): Intent = viewModel.createIntent(type)

    /**
     * Pairs with start() in onViewCreated, so each created view gives exactly one start and one
     * stop.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.start()
    }
}
