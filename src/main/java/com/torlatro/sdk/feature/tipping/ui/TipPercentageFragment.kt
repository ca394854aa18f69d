/*
 * Shows the total amount and a grid of tip buttons: up to three preset options and one custom-tip
 * button, with each tap sent as an intent to the activity-scoped TippingViewModel. onViewCreated
 * binds the views, applies high-contrast styling, wires the toolbar, decline and accessibility
 * buttons, then observes state. ChooseTippingState redraws the amount and presets.
 * ShowAccessibilityModeOptionsState opens an AccessibilityBottomSheet with this fragment as its
 * listener, and the sheet's dismiss and mode callbacks go back to the ViewModel as intents.
 * HideAccessibilityModeOptionsState answers at once with ContinueIntent.
 */
package com.torlatro.sdk.feature.tipping.ui

import android.annotation.SuppressLint
import android.icu.text.PluralRules
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import cardreader.AccessibilityMode
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.torlatro.sdk.feature.tipping.ui.utils.SeeingImpairedHelperView
import com.torlatro.sdk.feature.tipping.ui.TippingViewModel.TippingIntent
import com.torlatro.sdk.feature.tipping.ui.TippingViewModel.TippingState
import com.torlatro.sdk.feature.tipping.ui.TippingViewModel.TippingOption
import ui.ext.setVisible
import money.MoneyFormatter
import res.ColorRes
import res.DimenRes
import res.LayoutRes
import res.StringRes
import res.ViewIds
import res.presetPercentageButtonIds
import app.ui.theming.CurrencyPluralTables
import app.ui.theming.getColorAttr
import app.ui.theming.getDimensionAttr
import app.ui.theming.getResourceIdAttr
import app.ui.theming.isHighContrastEnabled
import app.ui.theming.isSpeechInput
import app.ui.theming.styleAmount
import java.util.Currency
import java.util.Locale
import kotlin.math.pow

/**
 * The Listener callbacks receive the bottom sheet's dismiss and mode-selection events.
 */
internal class TipPercentageFragment : Fragment(), AccessibilityBottomSheet.Listener {

    companion object {
        fun create(): TipPercentageFragment = TipPercentageFragment()
    }

    private val viewModel by activityViewModels<TippingViewModel>()
    private lateinit var totalAmountComponent: OttoTotalAmountComponent
    private lateinit var percentagesGrid: ViewGroup
    private lateinit var toolbar: Toolbar
    private lateinit var accessibilityButton: ImageButton
    private lateinit var tippingPresentationArea: View
    private lateinit var tippingTitle: TextView
    /**
     * Visible only while the state's accessibility mode is speech input.
     */
    private lateinit var helperView: SeeingImpairedHelperView

    // Spells out the amount in main and fractional units, or null when no plural string is known
    @SuppressLint("NewApi")
    private fun formatTipAmount(tipAmount: Long, currency: Currency): CharSequence? {
        // Minor units per main unit. For example, 2 fraction digits give 100, so a tipAmount of
        // 1250 splits into mainPart 12 and fractionalPart 50. A currency with 0 digits gives 1, so
        // its fractional part is always 0.
        val fractionsPerCurrency =
            10.0.pow(currency.defaultFractionDigits).toInt().toLong()

        val mainPart = tipAmount / fractionsPerCurrency
        val fractionalPart = tipAmount % fractionsPerCurrency

        var currencyString = StringBuilder()

        // select returns a plural keyword for a number, and that keyword is the lookup key in the
        // currency's string tables.
        val rules = PluralRules.forLocale(Locale.getDefault())

        // The pair holds keyword-to-string-id tables, with first for main units and second for
        // fractional units. An unknown currency or missing keyword returns null from the whole
        // function.
        val strings = CurrencyPluralTables.currencyMap.getOrElse(currency) {
            return null
        }

        // Zero parts are left out, so 50 minor units yields only the fractional phrase. An amount
        // of 0 yields an empty string, not null.
        if (mainPart > 0L) {
            val mainTextId = strings.first.getOrElse(rules.select(mainPart.toDouble())) {
                return null
            }
            currencyString.append(getString(mainTextId, mainPart.toString()))
        }

        if (fractionalPart > 0L) {
            val fracTextId = strings.second.getOrElse(rules.select(fractionalPart.toDouble())) {
                return null
            }
            currencyString = currencyString.append(" ")
                .append(getString(fracTextId, fractionalPart.toString()))
        }

        return currencyString.toString()
    }

    private fun renderState(state: TippingState.ChooseTippingState) {
        totalAmountComponent.bindOttoAmount(
            MoneyFormatter.MoneyFormatBuilder()
                .currency(state.currency)
                .locale(Locale.getDefault())
                .build()
                .format(state.amount)
        )

        // resources.getDimension returns pixels, which is why the size is set in COMPLEX_UNIT_PX.
        totalAmountComponent.secondaryTextBottom.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            requireContext().theme.getDimensionAttr(
                ColorRes.secondary_text_size,
                resources.getDimension(DimenRes.secondary_text_size)
            )
        )
        // The label goes below the amount in high contrast and above it otherwise.
        if (requireContext().theme.isHighContrastEnabled) {
            totalAmountComponent.setSecondaryTextBottom(getString(StringRes.total_amount_label))
        } else {
            totalAmountComponent.setSecondaryTextTop(getString(StringRes.total_amount_label))
        }

        helperView.setVisible(state.accessibilityModeType.isSpeechInput)

        // This runs on every ChooseTippingState, so the button contents and click listeners are
        // replaced each time.
        renderPresets(state.currency, percentagesGrid, state.options)
    }

    // Up to three preset buttons get an option, the next one becomes the custom amount button
    private fun renderPresets(currency: Currency, grid: ViewGroup, presets: List<TippingOption>) {
        // Ids that do not resolve to a PresetPercentageButton, including missing views, are
        // dropped by filterIsInstance.
        val presetButtonIds = presetPercentageButtonIds()
        val buttons = presetButtonIds.asSequence()
            .map { grid.findViewById<View>(it) }
            .filterIsInstance<PresetPercentageButton>()

        // One null is appended after at most three options to mark the custom button. zip stops at
        // the shorter side. With 2 options and 4 buttons, two presets and one custom button are
        // shown, and the fourth button is left as it was. With 3 buttons, every button gets a
        // preset and no custom button appears.
        for ((button, option) in buttons.zip(presets.asSequence().take(3).plus<TippingOption?>(null))) {
            if (option != null) {
                // The spoken description combines the option title with the spelled-out amount
                // from formatTipAmount.
                button.contentDescription = getString(
                    StringRes.preset_percentage_description,
                    option.title,
                    formatTipAmount(option.amount, currency)
                )
                button.bind(option, currency)
                button.setOnClickListener {
                    viewModel.dispatch(TippingIntent.OptionSelectedIntent(option))
                }
            } else {
                button.contentDescription = getString(StringRes.custom_tip_description)
                button.showPlaceholder()
                button.setOnClickListener {
                    viewModel.dispatch(TippingIntent.CustomOptionIntent)
                }
            }
            // Every paired button is made visible, whether it shows a preset or the placeholder.
            button.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(LayoutRes.fragment_tip_percentage, container, false)

    /**
     * Closing the accessibility sheet is reported to the ViewModel as an intent.
     */
    override fun onDismiss() {
        viewModel.dispatch(TippingIntent.HideAvailableAccessibilityModesIntent)
    }

    override fun onModeSelected(mode: AccessibilityMode) {
        viewModel.dispatch(TippingIntent.SelectAccessibilityModeIntent(mode))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(ViewIds.toolbar)
        totalAmountComponent = view.findViewById(ViewIds.total_amount_component)
        percentagesGrid = view.findViewById(ViewIds.percentages_grid)
        accessibilityButton = view.findViewById(ViewIds.accessibility_button)
        tippingPresentationArea = view.findViewById(ViewIds.presentation_area)
        tippingTitle = view.findViewById(ViewIds.tipping_title)
        helperView = view.findViewById(ViewIds.helper_view)
        // The decline button is the one named confirmButton here, and its taps send
        // DeclineTippingOfferIntent.
        val confirmButton: Button = view.findViewById(ViewIds.decline_button)

        tippingPresentationArea.setVisible(!requireContext().theme.isHighContrastEnabled)
        accessibilityButton.setVisible(!requireContext().theme.isHighContrastEnabled)

        // The navigation icon is tinted with the theme's primary text color in every contrast
        // mode.
        val color = requireContext().theme.getColorAttr(android.R.attr.textColorPrimary, 0)
        toolbar.navigationIcon?.setTint(color)

        val isHighContrast = requireContext().theme.isHighContrastEnabled

        val ottoColor = requireContext().theme.getResourceIdAttr(ColorRes.total_amount_color)
        // styleAmount is applied only when the theme resolves total_amount_color.
        ottoColor?.let { totalAmountComponent.styleAmount(isHighContrast, it) }

        if (isHighContrast) {
            confirmButton.gravity = Gravity.CENTER
            tippingTitle.gravity = Gravity.CENTER
        }

        confirmButton.setOnClickListener {
            viewModel.dispatch(TippingIntent.DeclineTippingOfferIntent)
        }

        toolbar.setNavigationOnClickListener {
            viewModel.dispatch(TippingIntent.CancelIntent)
        }

        accessibilityButton.setOnClickListener {
            viewModel.dispatch(TippingIntent.ShowAvailableAccessibilityModesIntent)
        }

        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                is TippingState.ChooseTippingState -> renderState(it)
                is TippingState.ShowAccessibilityModeOptionsState -> {
                    // A new sheet is created and shown each time this state is observed. The
                    // fragment registers itself as the listener so that the sheet's choices come
                    // back through onModeSelected and onDismiss.
                    AccessibilityBottomSheet.newInstance(it.supportedAccessibilityModes).apply {
                        setListener(this@TipPercentageFragment)
                    }.show(parentFragmentManager, AccessibilityBottomSheet.TAG)
                }
                is TippingState.HideAccessibilityModeOptionsState -> {
                    // Once the sheet is hidden, the fragment tells the ViewModel to continue the
                    // flow.
                    viewModel.dispatch(TippingIntent.ContinueIntent)
                }
                else -> return@observe
            }
        }
    }
}
