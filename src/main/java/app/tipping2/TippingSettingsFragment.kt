/*
 * Shows the tipping settings screen for a card reader and turns each user choice into an intent on
 * a view model shared with the host activity. On view creation it reads the refund-toggle flag
 * from its arguments, dispatches a start intent with it, and then redraws the controls from each
 * state the view model emits. Switch and radio changes go through one shared listener that maps
 * the component to an intent. Clicks on the selected style's navigation row log an analytics event
 * and ask the parent TippingSettingsFragment2 to swap in a detail screen for that style. The
 * accept switch's enabled flag is written back into the fragment arguments on every state.
 */
package app.tipping2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.tipping4.V3TippingSelectionViewModel as TippingSelectionViewModel
import app.tracking.ReaderEventTracker.ReaderEvent
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.CardReaderIdentifiers
import cardreader.ui.impl.CardReaderStringResources
import cardreader.ui.impl.R
import com.zalsavel.ui.components.selectcontrol.RadiobuttonComponent
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent
import com.zalsavel.ui.components.selectcontrol.SwitchComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import gratuity.GratuityMode

internal class TippingSettingsFragment : Fragment() {
    companion object Factory {
        /**
         * Stores the flag in the arguments bundle, which the fragment keeps across recreation;
         * readRefundToggle reads it back under the same key.
         */
        fun newInstance(shouldShowRefundToggle: Boolean): TippingSettingsFragment {
            return TippingSettingsFragment().apply {
                arguments = bundleOf("V3TippingSettings.RefundTip.toggle" to shouldShowRefundToggle)
            }
        }
    }

    /**
     * Scoped to the activity, so this fragment and any other fragment of the same activity that
     * asks for this view model share one instance and its state.
     */
    private val viewModel: TippingSelectionViewModel by activityViewModels()

    private lateinit var accept: SwitchComponent
    private lateinit var acceptText: TextView
    private lateinit var content: Group
    private lateinit var errorPlaceholder: ConstraintLayout
    private lateinit var customTip: RadiobuttonComponent
    private lateinit var predefinedTip: RadiobuttonComponent
    private lateinit var customTipNavView: FrameLayout
    private lateinit var predefinedTipNavView: FrameLayout
    private lateinit var progress: ProgressBar
    private lateinit var imageView: ImageView
    private lateinit var refundTippingSwitch: SwitchComponent

    private fun readRefundToggle(): Boolean {
        // Falls back to false when the fragment has no arguments, such as when it was built
        // without newInstance.
        return arguments?.getBoolean("V3TippingSettings.RefundTip.toggle") ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching, since the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cr_fragment_v3_tipping2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (parentFragment as? TippingSettingsFragment2)?.run {
            // Only when hosted inside TippingSettingsFragment2 does this set the toolbar title and
            // apply insets; under any other parent both steps are skipped.
            setToolbarTitle(
                CardReaderStringResources.institutionNameAndReaderModel,
                CardReaderStringResources.tipping,
            )
            applyWindowInsets()
        }

        content = view.findViewById(CardReaderIdentifiers.content)
        errorPlaceholder = view.findViewById(CardReaderIdentifiers.errorPlaceholder)

        acceptText = view.findViewById(CardReaderIdentifiers.acceptText)
        accept = view.findViewById(CardReaderIdentifiers.accept)
        progress = view.findViewById(CardReaderIdentifiers.progress)
        imageView = view.findViewById(CardReaderIdentifiers.image)

        customTip = view.findViewById(CardReaderIdentifiers.customTip)
        predefinedTip = view.findViewById(CardReaderIdentifiers.predefinedTip)
        customTipNavView = view.findViewById(CardReaderIdentifiers.customTipNavView)
        predefinedTipNavView = view.findViewById(CardReaderIdentifiers.predefinedTipNavView)

        refundTippingSwitch = view.findViewById(CardReaderIdentifiers.refundTippingSwitch)

        val tippingSettings: Group = view.findViewById(CardReaderIdentifiers.tippingSettings)
        // Typed nullable because the layout may lack this group; both tipping branches below
        // update it with a safe call, so a missing view is skipped.
        val refundTip: Group? = view.findViewById(CardReaderIdentifiers.refundTip)
        // Passes the refund-toggle flag from the arguments along with the start intent.
        viewModel.dispatch(TippingSelectionViewModel.Intent2.Start(readRefundToggle()))
        // Each emission first sets the shared visibility of progress, error and content, then the
        // state-specific controls: Initial shows only the progress bar, Empty shows the error
        // placeholder and disables accept, and the two tipping states set the accept switch and
        // the settings groups.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            updateProgress(state)
            updateErrorPlaceholder(state)
            updateContentVisibility(state)
            // Called before the when block, so it records accept.isEnabled as it stands before
            // this state's own changes to the switch.
            putAcceptedState()

            when (state) {
                TippingSelectionViewModel.State.Initial -> {
                }

                TippingSelectionViewModel.State.Empty -> {
                    accept.setEnabledState(false)
                }

                is TippingSelectionViewModel.State.TippingDisabled -> {
                    accept.setChecked(false)
                    tippingSettings.visibility = GONE
                    refundTip?.visibility = GONE
                }

                is TippingSelectionViewModel.State.TippingEnabled -> {
                    accept.setChecked(true)
                    tippingSettings.visibility = VISIBLE
                    // The refund group is shown only when tipping is on and the state reports
                    // refund as available.
                    refundTip?.visibility = if (state.isRefundAvailable) VISIBLE else GONE

                    // updateTipControls must run first, because updateCustomTip decides which nav
                    // row to show from the isChecked values it has just set.
                    updateTipControls(state)
                    updateCustomTip(state)
                }
            }
        }

        // Clicking the label toggles the switch, which then reports through the same listener as a
        // direct switch change.
        accept.addOnCheckedChangeListener(selectionListener)
        acceptText.setOnClickListener {
            accept.toggle()
        }

        customTip.addOnCheckedChangeListener(selectionListener)
        customTip.setHintText(getString(CardReaderStringResources.customTip))

        predefinedTip.addOnCheckedChangeListener(selectionListener)
        predefinedTip.setHintText(getString(CardReaderStringResources.predefinedTip))

        refundTippingSwitch.addOnCheckedChangeListener(selectionListener)
    }

    /**
     * Built when the fragment is constructed, but its body reads the lateinit views only when a
     * component fires, by which time onViewCreated has assigned them. A component that matches no
     * branch dispatches nothing. The two switches dispatch on both check and uncheck.
     */
    private val selectionListener = SelectControlComponent.OnCheckedChangeListener { radioButton, isChecked ->
        when (radioButton) {
            accept -> viewModel.dispatch(if (isChecked) TippingSelectionViewModel.Intent2.EnableTipping else TippingSelectionViewModel.Intent2.DisableTipping)
            // The radio buttons dispatch only when checked, so the button that gets unchecked by a
            // selection sends no second intent.
            // The custom tip is an amount style, which the view model's preset intent picks; the predefined tip is the
            // percentage style, picked by its custom intent with the merchant's own percentages.
            customTip -> if (isChecked) viewModel.dispatch(TippingSelectionViewModel.Intent2.SelectPresetStyle)
            predefinedTip -> if (isChecked) viewModel.dispatch(TippingSelectionViewModel.Intent2.SelectCustomStyle)
            refundTippingSwitch -> viewModel.dispatch(if (isChecked) TippingSelectionViewModel.Intent2.EnableRefund else TippingSelectionViewModel.Intent2.DisableRefund)
        }
    }

    private fun updateContentVisibility(state: TippingSelectionViewModel.State) {
        // INVISIBLE rather than GONE keeps the content's layout space while it is hidden.
        content.visibility = if (state.isConfigured) VISIBLE else INVISIBLE
    }

    private fun updateErrorPlaceholder(state: TippingSelectionViewModel.State) {
        errorPlaceholder.visibility =
            if (state == TippingSelectionViewModel.State.Empty) VISIBLE else INVISIBLE
    }

    private fun updateCustomTip(state: TippingSelectionViewModel.State.TippingEnabled) {
        // The click handlers capture this emission's state and are set again on every
        // TippingEnabled emission, so a click navigates with the state of the last render.
        if (customTip.isChecked) {
            customTipNavView.visibility = VISIBLE
            customTipNavView.setOnClickListener {
                trackTipSelection("Custom")
                notifyCustomTip(state)
            }
        } else {
            // Hiding the row also drops its own handler and the radio button's click handler.
            customTipNavView.visibility = GONE
            customTipNavView.setOnClickListener(null)
            customTip.setOnClickListener(null)
        }

        if (predefinedTip.isChecked) {
            predefinedTipNavView.visibility = VISIBLE
            predefinedTipNavView.setOnClickListener {
                trackTipSelection("Predefined")
                notifyPercentTip(state)
            }
        } else {
            predefinedTipNavView.visibility = GONE
            predefinedTipNavView.setOnClickListener(null)
            predefinedTip.setOnClickListener(null)
        }
    }

    private fun updateProgress(state: TippingSelectionViewModel.State) {
        progress.visibility = if (state == TippingSelectionViewModel.State.Initial) VISIBLE else INVISIBLE
    }

    private fun updateTipControls(state: TippingSelectionViewModel.State.TippingEnabled): Unit = state.run {
        // A style kind is enabled if any available style belongs to it. For example,
        // availableStyles of [PercentageMode] with selectedStyle PercentageMode leaves customTip
        // disabled and unchecked, and predefinedTip enabled and checked.
        customTip.isEnabled = availableStyles.any { it.isCustomTipType() }
        customTip.isChecked = selectedStyle.isCustomTipType()

        predefinedTip.isEnabled = availableStyles.any { it.isPredefinedTipType() }
        predefinedTip.isChecked = selectedStyle.isPredefinedTipType()
        refundTippingSwitch.isChecked = isRefundEnabled
    }

    // Amount-based styles are configured through the custom tip screen
    private fun GratuityMode.isCustomTipType() = this is GratuityMode.TotalAmountMode || this is GratuityMode.ExtraAmountMode
    /**
     * A selected style that is neither an amount mode nor a percentage mode leaves both radio
     * buttons unchecked.
     */
    private fun GratuityMode.isPredefinedTipType() = this is GratuityMode.PercentageMode

    private fun putAcceptedState() {
        // Does nothing when the fragment has no arguments bundle.
        arguments?.putBoolean("TippingSettings.TippingEnabled.Key", accept.isEnabled)
    }

    /**
     * Does nothing unless the parent is TippingSettingsFragment2; otherwise it passes the accept
     * switch's enabled flag and the selected style's id to the custom amount screen.
     */
    private fun notifyCustomTip(state: TippingSelectionViewModel.State.TippingEnabled) {
        (parentFragment as? TippingSettingsFragment2)
            ?.replaceFragment(
                TippingCustomAmountFragment.factory.newInstance(
                    accept.isEnabled,
                    state.selectedStyle.id
                ),
                TippingCustomAmountFragment.tag
            )
    }

    /**
     * Reached only from the predefined nav row, which is wired only when the same render checked
     * predefinedTip from a PercentageMode selectedStyle, so the cast matches that render's state.
     */
    private fun notifyPercentTip(state: TippingSelectionViewModel.State.TippingEnabled) {
        (parentFragment as? TippingSettingsFragment2)
            ?.replaceFragment(
                TippingPredefinedOptionsFragment.factory.newInstance(
                    accept.isEnabled,
                    (state.selectedStyle as GratuityMode.PercentageMode).percentages,
                    state.currency,
                    state.maxPercentage
                ),
                TippingPredefinedOptionsFragment.tag
            )
    }

    /**
     * Called with the label of the clicked row, "Custom" or "Predefined", just before navigating.
     */
    private fun trackTipSelection(style: String) {
        // The event always reports MirivoV3 as the reader model.
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.ClickedSelectedStyle(
                style,
                ReaderModel.MirivoV3
            )
        )
    }
}
