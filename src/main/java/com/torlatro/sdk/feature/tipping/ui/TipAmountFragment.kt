/*
 * Shows the offered tip amount as formatted money and lets the user accept, decline or cancel.
 * Each tap is dispatched as an intent to a TippingViewModel shared with the host activity.
 * onViewCreated binds the views, applies high-contrast adjustments and wires the clicks, then
 * observes state. Only OfferTippingState is drawn; every other state is ignored here.
 */
package com.torlatro.sdk.feature.tipping.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.tipping.ui.TippingViewModel.TippingIntent
import com.torlatro.sdk.feature.tipping.ui.TippingViewModel.TippingState
import ui.ext.setVisible
import money.MoneyFormatter
import res.ColorRes
import res.LayoutRes
import res.ViewIds
import app.ui.theming.getColorAttr
import app.ui.theming.isHighContrastEnabled
import java.util.Locale

internal class TipAmountFragment : Fragment() {

    companion object {
        fun create(): TipAmountFragment = TipAmountFragment()
    }

    /**
     * Scoped to the activity, so intents sent here reach the same ViewModel instance that the
     * other tipping fragments of that activity observe.
     */
    private val viewModel by activityViewModels<TippingViewModel>()
    private lateinit var totalAmountComponent: OttoTotalAmountComponent
    private lateinit var toolbar: Toolbar
    private lateinit var presentationArea: View

    /**
     * The amount is formatted with the state's currency and the device default locale, which is
     * read again on every render.
     */
    private fun renderState(state: TippingState.OfferTippingState) {
        totalAmountComponent.bindOttoAmount(
            MoneyFormatter.MoneyFormatBuilder()
                .currency(state.currency)
                .locale(Locale.getDefault())
                .build()
                .format(state.amount)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutRes.fragment_tip_amount, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(ViewIds.toolbar)
        totalAmountComponent = view.findViewById(ViewIds.total_amount_component)
        presentationArea = view.findViewById(ViewIds.presentation_area)

        // The presentation area is shown only when high contrast is off.
        presentationArea.setVisible(!requireContext().theme.isHighContrastEnabled)

        toolbar.setNavigationOnClickListener { viewModel.dispatch(TippingIntent.CancelIntent) }
        if (requireContext().theme.isHighContrastEnabled) {
            val color = requireContext().theme.getColorAttr(ColorRes.navigation_icon_color, 0)
            // The safe call skips tinting when the toolbar has no navigation icon.
            toolbar.navigationIcon?.setTint(color)
        }

        view.findViewById<Button>(ViewIds.accept_button)
            .setOnClickListener { viewModel.dispatch(TippingIntent.AcceptTippingOfferIntent) }
        view.findViewById<Button>(ViewIds.decline_button)
            .setOnClickListener { viewModel.dispatch(TippingIntent.DeclineTippingOfferIntent) }

        // Observing with viewLifecycleOwner ends updates when the view is destroyed, so the
        // lateinit views are only touched while they exist.
        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                is TippingState.OfferTippingState -> renderState(it)
                else -> return@observe
            }
        }
    }
}
