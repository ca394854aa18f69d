package cardpayment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.cyridor.dispatch.R

/**
 * One step of the older card payment screen: a message naming the step. The screen hands the
 * outgoing step's arguments to the incoming one (saveArgs) and tells it when it leaves (onHide).
 */
abstract class CardPaymentFragment(@StringRes private val message: Int) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.card_payment_step, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.cardPaymentMessage).setText(message)
    }

    /** Names this step as the previous one in the next step's arguments. */
    open fun saveArgs(args: Bundle) {
        args.putString(ARG_PREVIOUS_STEP, javaClass.simpleName)
    }

    open fun onHide() {}

    companion object {
        const val ARG_PREVIOUS_STEP = "CardPaymentFragment::PreviousStep"
    }
}
