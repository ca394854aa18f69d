package com.torlatro.sdk.feature.qrc.ui.refund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import qrcfeature.R
import java.util.Currency
import java.math.BigDecimal
import java.text.NumberFormat

/**
 * The payment to refund, fetched: shows its amount and lets the refund go ahead once confirmed.
 * Uses the refund's view model that the refund screen made for the activity.
 */
internal class ActionRefundRequested : Fragment() {
    private val viewModel: QrcRefundViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_qrc_refund_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val payment = (viewModel.state.value as? QrcRefundViewModel.State.Ready)?.payment
        if (payment != null) {
            // The amount is in the currency's minor units.
            val text = payment.currency?.let { code ->
                val currency = Currency.getInstance(code)
                NumberFormat.getCurrencyInstance().apply { this.currency = currency }
                    .format(BigDecimal.valueOf(payment.amount, currency.defaultFractionDigits))
            } ?: payment.amount.toString()
            view.findViewById<TextView>(R.id.qrcRefundAmount).text = text
        }
        view.findViewById<View>(R.id.qrcRefundConfirm).setOnClickListener {
            it.isEnabled = false
            viewModel.startRefund(requireActivity())
        }
    }
}
