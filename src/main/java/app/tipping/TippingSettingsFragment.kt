/*
 * Shows a tipping settings screen with a tipping switch, a refund tipping switch, a choice between
 * amount and percentage styles, and a read-more link. The fragment reads its two arguments and
 * looks up its views in onViewCreated. It then observes the view model's state: Available shows
 * the controls and binds their values through bindState, and Hidden shows only the progress bar.
 * Changes the user makes on the switches and radio buttons go back to the view model as dispatched
 * intents, so the view model's state, not the fragment, holds the tipping values.
 */
package app.tipping

import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.tipping3.TippingSettingsViewModel
import app.tipping3.TippingSettingsViewModel.TippingSettingsIntent
import app.tipping3.TippingSettingsViewModel.State as TippingSettingsState
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.ColorResources
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import app.tracking.ReaderEventTracker
import com.zalsavel.ui.components.selectcontrol.RadiobuttonComponent
import com.zalsavel.ui.components.selectcontrol.RadiobuttonGroupComponent
import com.zalsavel.ui.components.selectcontrol.SwitchComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import gratuity.GratuityMode
import navigation.BaseFeatureFragment

class TippingSettingsFragment : BaseFeatureFragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var progressBar: ProgressBar
    private lateinit var tippingSwitch: SwitchComponent
    private lateinit var refundTippingSwitch: SwitchComponent
    private lateinit var refundTippingContainer: Group
    private lateinit var tippingStylesGroup: RadiobuttonGroupComponent
    private lateinit var tippingStyleAmount: RadiobuttonComponent
    private lateinit var tippingStylePercentage: RadiobuttonComponent
    private lateinit var readMoreView: View
    private lateinit var titleView: View
    private lateinit var subtitleView: View

    private var marketDataUri: String? = null
    private var showRefundTip: Boolean = false

    /**
     * The view model is scoped to the activity, not this fragment, so its state is shared with
     * other users of the same activity and outlives this fragment's view.
     */
    private val viewModel: TippingSettingsViewModel by viewModels(ownerProducer = { requireActivity() })

    companion object {
        private const val EXTRA_URI = "TippingSettings.MarketData.Uri"
        private const val EXTRA_REFUND_TIP_TOGGLE = "TippingSettings.RefundTip.toggle"

        // A null showRefundTipToggle is stored as false. A null marketData leaves the read-more
        // link hidden even in the Available state.
        fun newInstance(marketData: String?, showRefundTipToggle: Boolean?): Fragment =
            TippingSettingsFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_URI, marketData)
                    putBoolean(EXTRA_REFUND_TIP_TOGGLE, showRefundTipToggle ?: false)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.fragment_tipping_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(IdResources.toolbar)
        toolbar.setTitle(StringIds.tipping_settings_title)
        toolbar.setNavigationContentDescription(StringIds.navigation_back)
        toolbar.setNavigationIcon(DrawableResources.ic_back)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // mutate() keeps the tint from affecting other users of the same drawable resource.
            // API Q and above uses BlendModeColorFilter, and older versions fall back to the
            // PorterDuff form of setColorFilter. Both paths tint with SRC_IN.
            toolbar.navigationIcon?.mutate()?.colorFilter =
                BlendModeColorFilter(
                    requireContext().getColor(ColorResources.navigation_icon_color),
                    BlendMode.SRC_IN,
                )
        } else {
            toolbar.navigationIcon?.mutate()?.setColorFilter(
                ContextCompat.getColor(requireContext(), ColorResources.navigation_icon_color),
                PorterDuff.Mode.SRC_IN,
            )
        }
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        // Both arguments are read here and kept in fields because the state observer checks them
        // on every emission.
        marketDataUri = arguments?.getString(EXTRA_URI)
        // Bundle.getBoolean returns false for a missing key, and the elvis covers a null arguments
        // bundle.
        showRefundTip = arguments?.getBoolean(EXTRA_REFUND_TIP_TOGGLE) ?: false
        progressBar = view.findViewById(IdResources.progress)
        tippingSwitch = view.findViewById(IdResources.tipping_switch)
        refundTippingSwitch = view.findViewById(IdResources.refund_tipping_switch)
        refundTippingContainer = view.findViewById(IdResources.refund_tipping_container)
        tippingStylesGroup = view.findViewById(IdResources.tipping_styles_group)
        tippingStyleAmount = view.findViewById(IdResources.tipping_style_amount)
        tippingStylePercentage = view.findViewById(IdResources.tipping_style_percentage)
        readMoreView = view.findViewById(IdResources.read_more)
        titleView = view.findViewById(IdResources.title)
        subtitleView = view.findViewById(IdResources.subtitle)

        viewModel.viewState.observe(viewLifecycleOwner) {
            when (it) {
                is TippingSettingsState.Available -> {
                    progressBar.visibility = View.GONE
                    titleView.visibility = View.VISIBLE
                    subtitleView.visibility = View.VISIBLE
                    tippingSwitch.visibility = View.VISIBLE
                    // The refund container needs both conditions. The state must report refund
                    // tipping as available and the caller must have asked for the toggle; for
                    // example, available true with showRefundTip false gives GONE.
                    refundTippingContainer.visibility =
                        if (!it.isRefundTippingAvailable || !showRefundTip) View.GONE
                        else View.VISIBLE
                    // The styles group is made visible here, but bindState runs right after and
                    // hides it again when fewer than two styles exist.
                    tippingStylesGroup.visibility = View.VISIBLE
                    // The link is shown only when a URI was passed, which keeps the click handler
                    // below from parsing a null string.
                    readMoreView.visibility = if (marketDataUri != null) View.VISIBLE else View.GONE
                    bindState(it)
                }
                is TippingSettingsState.Hidden -> {
                    progressBar.visibility = View.VISIBLE
                    titleView.visibility = View.GONE
                    subtitleView.visibility = View.GONE
                    tippingSwitch.visibility = View.GONE
                    refundTippingContainer.visibility = View.GONE
                    tippingStylesGroup.visibility = View.GONE
                    readMoreView.visibility = View.GONE
                }
                else -> { /* no-op */ }
            }
        }

        // Clicking records an analytics event first and then opens the market data URI in whatever
        // activity handles ACTION_VIEW.
        readMoreView.setOnClickListener {
            // The event records the current tipping switch position, with the reader model fixed
            // to MirivoV2.
            CardReaderFeature.getFeature().analytics.track(
                ReaderEventTracker.ReaderEvent.ClickedReadMore(
                    isTippingOn = tippingSwitch.isChecked,
                    readerModel = ReaderModel.MirivoV2,
                )
            )
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketDataUri))
            // FLAG_ACTIVITY_NEW_TASK starts the viewer in a separate task from this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        // Each position of the switch maps to one intent: checked dispatches EnableTipping and
        // unchecked dispatches DisableTipping.
        tippingSwitch.addOnCheckedChangeListener { _, isChecked ->
            viewModel.dispatch(
                if (isChecked) TippingSettingsIntent.EnableTipping
                else TippingSettingsIntent.DisableTipping
            )
        }
        refundTippingSwitch.addOnCheckedChangeListener { _, isChecked ->
            viewModel.dispatch(
                if (isChecked) TippingSettingsIntent.EnableRefundTipping
                else TippingSettingsIntent.DisableRefundTipping
            )
        }
        // Only the button that becomes checked dispatches anything, and the unchecked event is
        // ignored. So a change of style sends a single intent: SelectStyle for the amount button
        // and DeselectStyle for the percentage button.
        tippingStyleAmount.addOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.dispatch(
                    TippingSettingsIntent.SelectStyle
                )
            }
        }
        tippingStylePercentage.addOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.dispatch(
                    TippingSettingsIntent.DeselectStyle
                )
            }
        }
    }

    /**
     * Runs on every Available emission and copies the state's values onto the controls. The
     * visibility of the other views is set by the caller.
     */
    private fun bindState(state: TippingSettingsState.Available) {
        tippingSwitch.setChecked(state.isTippingEnabled)
        refundTippingSwitch.setChecked(state.isRefundTippingEnabled)
        // The style selector is only shown when there is more than one style to pick from
        val hasStyleChoice = state.availableStyles.size > 1
        tippingStylesGroup.visibility = if (hasStyleChoice) View.VISIBLE else View.GONE
        if (hasStyleChoice) {
            // When tipping is off, the style buttons stay visible but disabled, and they still
            // show the active style.
            tippingStyleAmount.isEnabled = state.isTippingEnabled
            tippingStyleAmount.setHintText(getString(StringIds.tipping_style_amount))
            tippingStylePercentage.isEnabled = state.isTippingEnabled
            tippingStylePercentage.setHintText(getString(StringIds.tipping_style_percentage))
            // TotalAmountMode and ExtraAmountMode both check the amount button, and PercentageMode
            // checks the percentage button. Any other style leaves both buttons as they were.
            when (state.activeStyle) {
                is GratuityMode.TotalAmountMode,
                is GratuityMode.ExtraAmountMode -> tippingStyleAmount.setChecked(true)
                is GratuityMode.PercentageMode -> tippingStylePercentage.setChecked(true)
                else -> { /* no-op */ }
            }
        }
    }
}
