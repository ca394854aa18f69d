/*
 * Shows a tip entry screen where the user picks a percent or amount tab, enters digits on a keypad
 * or steps with plus and minus buttons, and then pays. Every user action becomes a TippingIntent
 * dispatched to a TippingViewModel shared with the host activity. Its LiveData state drives four
 * render methods that redraw the original amount, the tip value, the pay button label and any
 * validation error. Observation starts only at the end of onViewCreated, after every lateinit view
 * field has been assigned. In speech input mode the render methods also send spoken text through
 * the helper view, with a one-time introduction for percent entry kept in a fragment field.
 */
package com.torlatro.sdk.feature.tipping.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.tabs.TabLayout
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.tipping.ui.keypad.KeypadView
import com.torlatro.sdk.feature.tipping.ui.utils.SeeingImpairedHelperView
import money.MoneyFormatter
import app.ui.theming.formatLabel
import app.ui.theming.getColorAttr
import app.ui.theming.getResourceIdAttr
import app.ui.theming.isHighContrastEnabled
import app.ui.theming.isSpeechInput
import app.ui.theming.styleAmount
import ui.ext.setVisible
import res.ColorRes
import res.LayoutRes
import res.StringRes
import res.ViewIds
import gratuity.GratuityAmountValidator.ErrorType
import attributes.Alignment
import java.util.Locale

/**
 * Holds no tip values of its own; it maps view model state onto views and maps view events back
 * into intents.
 */
internal class TippingFragment : Fragment() {

    /**
     * Scoped to the activity, so the fragment reads the same instance the activity uses, and that
     * instance outlives the fragment's view.
     */
    private val viewModel: TippingViewModel by activityViewModels()

    /**
     * Position 0 is the percent tab and position 1 is the amount tab; the render methods select
     * the same indices. A selection swaps the tab's content description and also asks the view
     * model to switch modes.
     */
    private val tabSelectionListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A null tab or any position other than 0 or 1 gives null, so nothing is dispatched.
            val intent: TippingViewModel.TippingIntent? = when (tab?.position) {
                0 -> {
                    tab.view.contentDescription = getString(StringRes.v)
                    TippingViewModel.TippingIntent.SwitchToPercentIntent
                }

                1 -> {
                    tab.view.contentDescription = getString(StringRes.q)
                    TippingViewModel.TippingIntent.SwitchToAmountIntent
                }

                else -> null
            }
            intent?.let(viewModel::dispatch)
        }

        // Only the accessibility description changes here; no intent is sent on unselection.
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            when (tab?.position) {
                0 -> {
                    tab.view.contentDescription = getString(StringRes.u)
                }

                1 -> {
                    tab.view.contentDescription = getString(StringRes.p)
                }
            }
        }

        // The render methods call selectTab on every state, often for the tab already selected,
        // which TabLayout reports as a reselection, so this no-op keeps repeated renders from
        // dispatching again.
        override fun onTabReselected(tab: TabLayout.Tab?) {
            // nothing to do on reselection
        }

    }

    private lateinit var tabLayout: TabLayout
    private lateinit var originalAmountText: TextView
    private lateinit var totalAmountComponent: OttoTotalAmountComponent
    private lateinit var errorText: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var presentationArea: View
    private lateinit var helperView: SeeingImpairedHelperView
    private lateinit var payButton: Button

    // Set once the introductory announcement for percent entry has been read out
    private var amountWarningShown = false

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutRes.d, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(ViewIds.J)
        originalAmountText = view.findViewById(ViewIds.C)
        totalAmountComponent = view.findViewById(ViewIds.U)
        errorText = view.findViewById(ViewIds.i)
        toolbar = view.findViewById(ViewIds.S)
        presentationArea = view.findViewById(ViewIds.D)
        // Under a high contrast theme the presentation area is hidden, and the same flag is later
        // passed to styleAmount.
        val isHighContrast: Boolean = requireContext().theme.isHighContrastEnabled
        presentationArea.setVisible(!isHighContrast)
        helperView = view.findViewById(ViewIds.k)
        val amountMinusButton = view.findViewById<View>(ViewIds.c)
        val amountPlusButton = view.findViewById<View>(ViewIds.e)
        payButton = view.findViewById(ViewIds.d)
        val keypadView = view.findViewById<KeypadView>(ViewIds.B)

        view.findViewById<Toolbar>(ViewIds.S).setNavigationOnClickListener {
            viewModel.dispatch(TippingViewModel.TippingIntent.CancelIntent)
        }
        // The keypad only reports key presses; each one is forwarded as a DigitPressedIntent, so
        // the view model builds the value.
        keypadView.setDecimalMode(KeypadView.SeparatorMode.DOUBLE_ZERO)
        keypadView.setAction(KeypadView.KeypadAction.BACK)
        keypadView.setListener { viewModel.dispatch(TippingViewModel.TippingIntent.DigitPressedIntent(it)) }
        payButton.setOnClickListener {
            viewModel.dispatch(TippingViewModel.TippingIntent.PayButtonClickedIntent)
        }
        tabLayout.addOnTabSelectedListener(tabSelectionListener)
        amountMinusButton.setOnClickListener {
            viewModel.dispatch(TippingViewModel.TippingIntent.MinusButtonClickedIntent)
        }
        amountPlusButton.setOnClickListener {
            viewModel.dispatch(TippingViewModel.TippingIntent.PlusButtonClickedIntent)
        }
        // Tints the navigation icon with the theme's primary text color.
        val iconColor: Int = requireContext().theme.getColorAttr(android.R.attr.textColorPrimary, 0)
        toolbar.navigationIcon?.setTint(iconColor)
        val zeroAmountTextAppearance: Int? = requireContext().theme.getResourceIdAttr(ColorRes.i)
        val amountTextAppearance: Int? = requireContext().theme.getResourceIdAttr(ColorRes.h)
        // Both text appearances must resolve from the theme; if either is missing, the component
        // keeps its default styling.
        if (zeroAmountTextAppearance != null && amountTextAppearance != null) {
            totalAmountComponent.styleAmount(isHighContrast, zeroAmountTextAppearance, amountTextAppearance)
        }
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed and never reach
        // views from an old inflation. States other than these four leave the screen as it is.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is TippingViewModel.TippingState.EnteringCustomPercentState -> renderPercentState(state)
                is TippingViewModel.TippingState.EnteringCustomAmountState -> renderAmountState(state)
                is TippingViewModel.TippingState.NotValidCustomPercentState -> renderTipState(state)
                is TippingViewModel.TippingState.NotValidCustomAmountState -> renderErrorState(state)
                else -> {}
            }
        }
    }

    /**
     * Two formatters are used. The full one formats the original amount and the total, while the
     * amount formatter shows the gratuity without decimals when useCents is false.
     */
    private fun renderAmountState(state: TippingViewModel.TippingState.EnteringCustomAmountState) {
        val descriptionFormatter: MoneyFormatter =
            MoneyFormatter.MoneyFormatBuilder().currency(state.currency).locale(Locale.getDefault()).build()
        // This differs from the description formatter only when useCents is false, in which case
        // the amount is formatted without decimals.
        val amountFormatter = MoneyFormatter.MoneyFormatBuilder().currency(state.currency)
            .locale(Locale.getDefault())
            .run { if (!state.useCents) withoutDecimals() else this }
            .build()
        // The helper view is shown only in speech input mode and hidden otherwise.
        helperView.setVisible(state.accessibilityModeType.isSpeechInput)
        originalAmountText.text = descriptionFormatter.format(state.amount).formatLabel()
        totalAmountComponent.bindOttoAmount(amountFormatter.format(state.gratuity))
        // A new valid entry clears any error left by an earlier invalid state.
        errorText.visibility = View.GONE
        tabLayout.selectTab(tabLayout.getTabAt(1))
        // The spannable is turned into a plain String so it can be passed as an argument to
        // getString.
        val tipFormatted = descriptionFormatter.formatSpannable(state.total).toString()
        val buttonText = getString(StringRes.k, tipFormatted)
        // The same text goes into contentDescription, so screen readers speak exactly what is
        // shown.
        payButton.text = buttonText
        payButton.contentDescription = buttonText
        // The announcement combines the formatted gratuity label with the total.
        if (state.accessibilityModeType.isSpeechInput) {
            helperView.announce(
                state.amount,
                getString(StringRes.r, amountFormatter.format(state.gratuity).formatLabel(), tipFormatted)
            )
        }
    }

    /**
     * Mirrors renderAmountState, but the gratuity is a percentage number rather than money, so it
     * is set as plain text with a "%" placed after it.
     */
    private fun renderPercentState(state: TippingViewModel.TippingState.EnteringCustomPercentState) {
        val descriptionFormatter = MoneyFormatter.MoneyFormatBuilder().currency(state.currency).locale(Locale.getDefault()).build()
        helperView.setVisible(state.accessibilityModeType.isSpeechInput)
        originalAmountText.text = descriptionFormatter.format(state.amount).formatLabel()
        // Sets the content description to the same label as the visible text.
        originalAmountText.contentDescription = descriptionFormatter.format(state.amount).formatLabel()
        // Percent is shown as a bare number with a trailing "%" suffix, e.g. a gratuity of 15 displays as
        // "15%".
        totalAmountComponent.setAmountValue(state.gratuity.toString())
        totalAmountComponent.setAmountCurrency("%")
        totalAmountComponent.setAmountCurrencyPosition(Alignment.END)
        errorText.visibility = View.GONE
        tabLayout.selectTab(tabLayout.getTabAt(0))
        val tipFormatted = descriptionFormatter.formatSpannable(state.total).toString()
        val buttonText = getString(StringRes.k, tipFormatted)
        payButton.text = buttonText
        payButton.contentDescription = buttonText
        // In speech mode the first percent state reads the introduction. Each later one reads the
        // gratuity number, for example "15" turned into text by one string resource, together with
        // the total.
        if (state.accessibilityModeType.isSpeechInput) {
            if (!amountWarningShown) {
                helperView.announce(
                    state.amount,
                    getString(StringRes.t)
                )
                amountWarningShown = true
            } else {
                helperView.announce(
                    state.amount,
                    getString(StringRes.r, getString(StringRes.o, state.gratuity.toString()), tipFormatted)
                )
            }
        }
    }

    /**
     * Renders an invalid custom amount. The gratuity and total still come from the state, so the
     * user sees the rejected value together with its message.
     */
    private fun renderErrorState(state: TippingViewModel.TippingState.NotValidCustomAmountState) {
        val descriptionFormatter = MoneyFormatter.MoneyFormatBuilder().currency(state.currency).locale(Locale.getDefault()).build()
        val amountFormatter = MoneyFormatter.MoneyFormatBuilder().currency(state.currency).locale(Locale.getDefault()).run {
            if (!state.useCents) {
                withoutDecimals()
            } else {
                this
            }
        }.build()
        originalAmountText.text = descriptionFormatter.format(state.amount).formatLabel()
        totalAmountComponent.bindOttoAmount(amountFormatter.format(state.gratuity))
        // Only TooLow and TooHigh produce a message. For any other result the error text, its
        // visibility and the tab selection are left as an earlier render set them.
        val error = when (state.validationResult) {
            ErrorType.TooLow -> getString(StringRes.d)
            // The upper limit maxAmount uses the amount formatter so it matches the displayed total.
            ErrorType.TooHigh -> getString(StringRes.e, amountFormatter.formatSpannable(state.maxAmount))
            else -> null
        }
        if (error != null) {
            errorText.text = error
            errorText.visibility = View.VISIBLE
            // Keeps the amount tab selected while the amount error is shown.
            tabLayout.selectTab(tabLayout.getTabAt(1))
            if (state.accessibilityModeType.isSpeechInput) {
                helperView.announce(state.amount, error)
            }
        }

        // The pay button label is refreshed whether or not a message was produced.
        val tipFormatted = descriptionFormatter.formatSpannable(state.total).toString()
        val buttonText = getString(StringRes.k, tipFormatted)
        payButton.text = buttonText
        payButton.contentDescription = buttonText
    }

    /**
     * Percent counterpart of renderErrorState. It shows the percentage with a "%" suffix, and on
     * error it selects tab 0.
     */
    private fun renderTipState(state: TippingViewModel.TippingState.NotValidCustomPercentState) {
        val descriptionFormatter = MoneyFormatter.MoneyFormatBuilder().currency(state.currency).locale(Locale.getDefault()).build()
        originalAmountText.text = descriptionFormatter.format(state.amount).formatLabel()
        originalAmountText.contentDescription = descriptionFormatter.format(state.amount).formatLabel()
        totalAmountComponent.setAmountValue(state.gratuity.toString())
        totalAmountComponent.setAmountCurrency("%")
        totalAmountComponent.setAmountCurrencyPosition(Alignment.END)
        val tipFormatted = descriptionFormatter.formatSpannable(state.total).toString()
        val buttonText = getString(StringRes.k, tipFormatted)
        payButton.text = buttonText
        payButton.contentDescription = buttonText
        val error = when (state.validationResult) {
            ErrorType.TooLow -> getString(StringRes.d)
            // The percent limit maxPercentage is shown with a "%" appended, e.g. 30 gives "30%".
            ErrorType.TooHigh -> getString(StringRes.j, "${state.maxPercentage}%")
            else -> null
        }
        if (error != null) {
            errorText.text = error
            errorText.visibility = View.VISIBLE
            tabLayout.selectTab(tabLayout.getTabAt(0))
            if (state.accessibilityModeType.isSpeechInput) {
                helperView.announce(state.amount, error)
            }
        }

    }

    /**
     * Takes no arguments; the fragment gets all its data from the activity-scoped view model.
     */
    companion object {
        fun newInstance() = TippingFragment()
    }

}
