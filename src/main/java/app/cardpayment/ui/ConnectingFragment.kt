/*
 * Shows the connecting screen for a card payment: the enter transition is held for at most one
 * second, the content guideline moves when an override percentage is set, and the transition is
 * then released.
 */
package app.cardpayment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Guideline
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import java.util.concurrent.TimeUnit

class ConnectingFragment : PaymentViewBinder() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    return inflater.inflate(LayoutIds.fragment_connecting, container, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Held until startPostponedEnterTransition in onViewCreated, or released after one second if
    // that call never comes.
    postponeEnterTransition(1, TimeUnit.SECONDS)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // -1 means no guideline override is set
    readGuidelinePercent(this, -1f).let { percentage ->
      if (percentage != -1f) {
        view.findViewById<Guideline>(IdResources.content_guideline).setGuidelinePercent(percentage)
      }
    }
    super.onViewCreated(view, savedInstanceState)
    // Released after the guideline move, so the transition plays on the final layout.
    startPostponedEnterTransition()
  }

  companion object ConnectingFragmentFactory : Function0<BasePaymentFragment> {
    override operator fun invoke(): BasePaymentFragment {
      return ConnectingFragment()
    }
  }
}
