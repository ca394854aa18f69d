/*
 * Shows the tipping settings: an accept switch, two radio buttons for tip style and a navigation
 * row under each. A TippingSelectionViewModel scoped to the activity supplies the state. Each
 * state emission sets the visibility of progress, error placeholder and content, and sets the
 * control values. User toggles become intents dispatched back to the view model, so the screen
 * renders its state instead of keeping its own. The navigation rows open detail screens through
 * the parent TippingHostFragment and pass them the switch's enabled flag and data from the latest
 * TippingEnabled state.
 */
package app.tipping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.tipping3.TippingSelectionViewModel
import app.tipping3.TippingSelectionViewModel.Intent2 as Intent
import app.tipping3.TippingSelectionViewModel.ViewState2 as ViewState
import app.tracking.ReaderEventTracker.ReaderEvent
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.zalsavel.ui.components.selectcontrol.RadiobuttonComponent
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent
import com.zalsavel.ui.components.selectcontrol.SwitchComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import gratuity.GratuityMode

class TippingSettingsFragment2 : Fragment() {

    /**
     * activityViewModels ties the instance to the activity, so it outlives this fragment when the
     * host replaces it with a detail screen.
     */
    private val viewModel: TippingSelectionViewModel by activityViewModels()

    /**
     * One listener instance is registered on the switch and on both radio buttons; onTipToggled
     * branches on the view that fired.
     */
    private val tipListener =
        SelectControlComponent.OnCheckedChangeListener { view: View, isChecked: Boolean -> this.onTipToggled(view, isChecked) }

    private lateinit var progress: ProgressBar
    private lateinit var acceptSwitch: SwitchComponent
    private lateinit var acceptText: TextView
    private lateinit var content: Group
    private lateinit var customTip: RadiobuttonComponent
    private lateinit var predefinedTip: RadiobuttonComponent
    private lateinit var customTipNavView: FrameLayout
    private lateinit var predefinedTipNavView: FrameLayout
    private lateinit var icon: ImageView
    private lateinit var errorPlaceholder: ConstraintLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.f, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (parentFragment as? TippingHostFragment)?.run {
            setToolbarTitle(StringIds.S0)
            applyStatusBarInsets()
        }

        content = view.findViewById(IdResources.V3)
        errorPlaceholder = view.findViewById(IdResources.v4)
        acceptText = view.findViewById(IdResources.U3)
        acceptSwitch = view.findViewById(IdResources.T3)
        progress = view.findViewById(IdResources.r4)
        icon = view.findViewById(IdResources.a4)
        customTip = view.findViewById(IdResources.Z3)
        predefinedTip = view.findViewById(IdResources.q4)
        customTipNavView = view.findViewById(IdResources.Y3)
        predefinedTipNavView = view.findViewById(IdResources.p4)
        val tipOptions = view.findViewById<Group>(IdResources.t4)

        // viewLifecycleOwner stops delivery once the view is destroyed, so the lateinit views are
        // not touched afterwards; LiveData replays the latest state to the new observer.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            updateProgressVisibility(state)
            updateErrorVisibility(state)
            updateContentVisibility(state)
            // Runs on every emission, before the branch below changes the switch.
            saveTippingEnabled()

            when (state) {
                ViewState.Loading -> {}
                // Reset is also the state that shows errorPlaceholder, and it leaves the switch
                // disabled.
                ViewState.Reset -> acceptSwitch.setEnabledState(false)
                is ViewState.TippingDisabled -> {
                    acceptSwitch.isChecked = false
                    tipOptions.visibility = View.GONE
                }

                is ViewState.TippingEnabled -> {
                    acceptSwitch.isChecked = true
                    tipOptions.visibility = View.VISIBLE
                    updateTipOptions(state)
                    bindTipNavigation(state)
                }

                else -> {}
            }
        }

        acceptSwitch.addOnCheckedChangeListener(tipListener)
        // Toggle the switch when the label is clicked as well
        acceptText.setOnClickListener { acceptSwitch.toggle() }
        customTip.addOnCheckedChangeListener(tipListener)
        customTip.setHintText(getString(StringIds.n))
        predefinedTip.addOnCheckedChangeListener(tipListener)
        predefinedTip.setHintText(getString(StringIds.p))
    }

    private fun updateProgressVisibility(state: ViewState) {
        // INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift
        // between states.
        progress.visibility = if (state is ViewState.Loading) View.VISIBLE
        else View.INVISIBLE
    }

    private fun updateErrorVisibility(state: ViewState) {
        errorPlaceholder.visibility = if (state is ViewState.Reset) View.VISIBLE
        else View.INVISIBLE
    }

    private fun updateContentVisibility(state: ViewState) {
        // hasTipping alone decides this, separately from the when branches that set the switch and
        // options.
        content.visibility = if (state.hasTipping) View.VISIBLE
        else View.INVISIBLE
    }

    private fun updateTipOptions(state: ViewState.TippingEnabled) {
        // A radio button is enabled when any available style is of its kind and checked when the
        // selected style is; with only PercentageMode available, customTip ends up disabled and
        // unchecked.
        customTip.isEnabled = state.availableStyles.any(::isCustomTip)
        customTip.isChecked = isCustomTip(state.selectedStyle)

        predefinedTip.isEnabled = state.availableStyles.any(::isPredefinedTip)
        predefinedTip.isChecked = isPredefinedTip(state.selectedStyle)
    }

    private fun bindTipNavigation(state: ViewState.TippingEnabled) {
        // Relies on the checked flags that updateTipOptions just set, so only the row of the
        // selected style is clickable. Each lambda captures this state, so a click uses the state
        // from the emission that bound it.
        if (customTip.isChecked) {
            customTipNavView.setOnClickListener { view: View? ->
                this.onCustomTipNavClicked(state, view)
            }
        } else {
            customTipNavView.setOnClickListener(null)
        }

        if (predefinedTip.isChecked) {
            predefinedTipNavView.setOnClickListener { view: View? ->
                this.onPredefinedTipNavClicked(
                    state, view
                )
            }
        } else {
            predefinedTipNavView.setOnClickListener(null)
        }
    }

    private fun saveTippingEnabled() {
        // Writes into this fragment's own arguments, which the host's reportTippingEnabled reads
        // from the container; nothing is stored when there is no arguments bundle.
        arguments?.putBoolean("TippingSettings.TippingEnabled.Key", acceptSwitch.isEnabled)
    }

    private fun onTipToggled(view: View, isChecked: Boolean) {
        // The firing view is matched against the stored fields to tell the three controls apart.
        when (view) {
            acceptSwitch -> {
                // The switch dispatches in both directions; the radio buttons below dispatch only
                // on checking.
                val intent = if (isChecked) Intent.EnableTipping else Intent.DisableTipping
                viewModel.dispatch(intent)
            }

            customTip -> {
                // Only react when the control gets checked.
                // An amount style, which the view model's predefined intent picks.
                if (isChecked) {
                    viewModel.dispatch(Intent.SelectPredefinedStyle)
                }
            }

            predefinedTip -> {
                // Only react when the control gets checked.
                // The percentage style, which the view model's custom intent picks.
                if (isChecked) {
                    viewModel.dispatch(Intent.SelectCustomStyle)
                }
            }
        }
    }

    /**
     * customTipIcon counts only the first non-percentage style. For example, [PercentageMode,
     * ExtraAmountMode] gives DrawableResources.a, while [TotalAmountMode, ExtraAmountMode], an
     * empty list or an all-percentage list gives DrawableResources.b.
     */
    private fun onCustomTipNavClicked(state: ViewState.TippingEnabled, v: View?) {
        // The event is sent even when the parent is not a TippingHostFragment and no navigation
        // follows.
        trackTipStyleSelected("Custom")
        (parentFragment as? TippingHostFragment)?.replaceContent(
            CustomAmountFragment.newInstance(
                acceptSwitch.isEnabled,
                customTipIcon(state.availableStyles)
            ),
            CustomAmountFragment.tag
        )
    }

    /**
     * Percentages come only from a PercentageMode selection; any other selected style passes an
     * empty list.
     */
    private fun onPredefinedTipNavClicked(state: ViewState.TippingEnabled, v: View?) {
        trackTipStyleSelected("Predefined")
        (parentFragment as? TippingHostFragment)?.replaceContent(
            PredefinedOptionsFragment.newInstance(
                acceptSwitch.isEnabled,
                (state.selectedStyle as? GratuityMode.PercentageMode)?.percentages
                    ?: emptyList(),
                state.currency,
                state.maxPercentage
            ),
            PredefinedOptionsFragment.tag
        )
    }

    private fun trackTipStyleSelected(style: String) {
        // The event always reports ReaderModel.MirivoTouchV1, whatever reader is connected.
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.ClickedSelectedStyle(
                style,
                ReaderModel.MirivoTouchV1
            )
        )
    }

    // Icon chosen by the first available style that is not a percentage style
    private fun customTipIcon(availableStyles: List<GratuityMode>): Int =
        if (availableStyles.firstOrNull { it !is GratuityMode.PercentageMode } is GratuityMode.ExtraAmountMode) DrawableResources.a
        else DrawableResources.b

    /**
     * TotalAmountMode and ExtraAmountMode count as custom; every other mode, PercentageMode
     * included, does not.
     */
    private fun isCustomTip(type: GratuityMode): Boolean =
        type is GratuityMode.TotalAmountMode || type is GratuityMode.ExtraAmountMode

    private fun isPredefinedTip(type: GratuityMode): Boolean = type is GratuityMode.PercentageMode
}
