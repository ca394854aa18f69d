/*
 * Completion screen that shows the overview title and tells the shared CheckoutViewModel when its
 * animation ends.
 */
package app.qrc.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.result.CompletionContent
import app.result.CompletionFragment

class QrcOverviewFragment : CompletionFragment() {

    private val config = QrcOverviewConfigProvider.config
    private val viewModel by activityViewModels<CheckoutViewModel>()

    override fun getContent(): CompletionContent {
        return config
    }

    /**
     * Lets the view model move the flow on once the completion animation has finished.
     */
    override fun onAnimationEnd() {
        viewModel.onAnimationEnd()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
