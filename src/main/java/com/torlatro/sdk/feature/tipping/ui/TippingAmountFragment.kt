/*
 * Shows the tip amount entry screen and mirrors the activity-scoped TippingViewModel, which other
 * tipping fragments also use. Views are looked up in onViewCreated; toolbar back, keypad keys and
 * both buttons are sent to the view model as intents, and the fragment keeps no amount of its own.
 * Observed states come back through bindAmountState or bindErrorState, which format the original
 * amount and the tip with the state's currency and the default locale. Any other state is left
 * alone here.
 */
package com.torlatro.sdk.feature.tipping.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import money.MoneyFormatter
import app.ui.theming.getColorAttr
import app.ui.theming.isHighContrastEnabled
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.tipping.ui.keypad.KeypadView
import gratuity.GratuityMode
import gratuity.GratuityAmountValidator
import res.ColorRes
import res.LayoutRes
import res.StringRes
import res.ViewIds
import ui.ext.setVisible
import java.util.Locale

internal class TippingAmountFragment : Fragment() {

	/**
	 * Each lateinit view is assigned in onViewCreated, and reading it earlier throws.
	 */
	private lateinit var toolbar: Toolbar
	private lateinit var originalAmountText: TextView
	private lateinit var totalAmountComponent: OttoTotalAmountComponent
	private lateinit var errorText: TextView
	private lateinit var keyPadView: KeypadView
	private lateinit var payButton: Button
	private lateinit var skipButton: Button
	private lateinit var presentationArea: View

	/**
	 * Scoped to the activity, so the router and this fragment observe the same state stream and
	 * the state outlives replacement of this fragment.
	 */
	private val viewModel: TippingViewModel by activityViewModels()

	companion object {
		fun newInstance() = TippingAmountFragment()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(LayoutRes.fragmentTippingAmount, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		toolbar = view.findViewById(ViewIds.toolbar)
		originalAmountText = view.findViewById(ViewIds.originalAmountText)
		totalAmountComponent = view.findViewById(ViewIds.totalAmountComponent)
		errorText = view.findViewById(ViewIds.errorText)
		keyPadView = view.findViewById(ViewIds.keyPadView)
		payButton = view.findViewById(ViewIds.payButton)
		skipButton = view.findViewById(ViewIds.skipButton)
		presentationArea = view.findViewById(ViewIds.presentationArea)

		// The presentation area is hidden whenever the theme has high contrast enabled.
		presentationArea.setVisible(!requireContext().theme.isHighContrastEnabled)

		toolbar.setNavigationOnClickListener {
			viewModel.dispatch(TippingViewModel.TippingIntent.CancelIntent)
		}

		keyPadView.setDecimalMode(KeypadView.SeparatorMode.DOUBLE_ZERO)
		keyPadView.setAction(KeypadView.KeypadAction.BACK)
		// Every key press is forwarded as DigitPressedIntent, and the view model builds the amount
		// that later returns in the state.
		keyPadView.setListener { viewModel.dispatch(TippingViewModel.TippingIntent.DigitPressedIntent(it)) }

		payButton.setOnClickListener {
			viewModel.dispatch(TippingViewModel.TippingIntent.PayButtonClickedIntent)
		}
		skipButton.setOnClickListener {
			viewModel.dispatch(TippingViewModel.TippingIntent.PayButtonClickedIntent)
		}

		// The back icon tint is changed only in high contrast; otherwise the toolbar keeps its
		// default tint.
		if (requireContext().theme.isHighContrastEnabled) {
			val backIconColor = requireContext().theme.getColorAttr(ColorRes.backIconColor, 0)
			toolbar.navigationIcon?.setTint(backIconColor)
		}

		// Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
		// bind methods never touch views that no longer exist.
		viewModel.state.observe(viewLifecycleOwner) { tippingState ->
			when (tippingState) {
				is TippingViewModel.TippingState.EnteringTipAmountState -> {
					bindAmountState(tippingState)
					return@observe
				}
				is TippingViewModel.TippingState.NotValidTipAmountState -> {
					bindErrorState(tippingState)
					return@observe
				}
				else -> {
					return@observe
				}
			}
		}
	}

	private fun bindAmountState(amountState: TippingViewModel.TippingState.EnteringTipAmountState) {
		val originalAmountFormatter = MoneyFormatter.Builder()
			.currency(amountState.currency)
			.locale(Locale.getDefault())
			.build()
		// The tip formatter drops decimals when useCents is false, while the original amount
		// formatter always keeps the default precision.
		val totalAmountFormatter = MoneyFormatter.Builder()
			.currency(amountState.currency)
			.locale(Locale.getDefault())
			.let { if (!amountState.useCents) it.withoutDecimals() else it }
			.build()

		originalAmountText.text = originalAmountFormatter.formatSpannable(amountState.amount)

		totalAmountComponent.bindOttoAmount(totalAmountFormatter.format(amountState.gratuity))

		// This when has no else branch, so it compiles only while these three cases cover
		// GratuityMode, and a new mode needs a label here.
		totalAmountComponent.setSecondaryTextTop(getString(when (amountState.type) {
			is GratuityMode.TotalAmountMode -> StringRes.totalAmountModeLabel
			is GratuityMode.ExtraAmountMode -> StringRes.extraAmountModeLabel
			is GratuityMode.PercentageMode -> StringRes.percentageModeLabel
		}))

		// Clears an error left visible by an earlier invalid state, because the same fragment
		// instance renders both states.
		errorText.isVisible = false
		// INVISIBLE rather than GONE keeps the hidden button's layout space, so the visible button
		// does not shift when canSkip changes.
		if (amountState.canSkip) {
			payButton.visibility = View.INVISIBLE
			skipButton.visibility = View.VISIBLE
		} else {
			payButton.visibility = View.VISIBLE
			skipButton.visibility = View.INVISIBLE
		}
	}

	private fun bindErrorState(errorState: TippingViewModel.TippingState.NotValidTipAmountState) {
		val originalAmountFormatter = MoneyFormatter.Builder()
			.currency(errorState.currency)
			.locale(Locale.getDefault())
			.build()
		val totalAmountFormatter = MoneyFormatter.Builder()
			.currency(errorState.currency)
			.locale(Locale.getDefault())
			.let { if (!errorState.useCents) it.withoutDecimals() else it }
			.build()

		originalAmountText.text = originalAmountFormatter.formatSpannable(errorState.amount)

		totalAmountComponent.bindOttoAmount(totalAmountFormatter.format(errorState.gratuity))

		// Only TooHigh and TooLow set a message; any other result leaves whatever text errorText
		// already holds.
		when (errorState.validationResult) {
			GratuityAmountValidator.ErrorType.TooHigh -> errorText.setText(StringRes.tipTooHighError)
			GratuityAmountValidator.ErrorType.TooLow -> errorText.setText(StringRes.tipTooLowError)
			else -> {}
		}

		errorText.isVisible = true
		payButton.isVisible = true
		skipButton.visibility = View.INVISIBLE
	}

}
