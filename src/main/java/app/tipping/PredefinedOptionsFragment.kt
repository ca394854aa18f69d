/*
 * Shows three predefined tipping options and opens an edit modal when the shared view model asks
 * for it. newInstance writes the options, currency, maximum percentage and edit mode into the
 * arguments bundle. Lazy properties read these back and pass them to an activity-scoped view model
 * factory. The view first binds the argument values directly, then follows the view model's state.
 * An initial state rebinds the options, and an edit state shows the settings modal once.
 */
package app.tipping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.tipping3.TerminalTippingPredefinedOptionsViewModel as TippingOptionsViewModel
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.torlatro.sdk.feature.cardreader.ui.settings.TerminalTippingPredefinedOptionView
import java.util.Currency

internal class PredefinedOptionsFragment : Fragment() {
    /**
     * Throws when the list is missing or empty. It is first read when the view model is created or
     * when onViewCreated binds the views.
     */
    private val options by lazy {
        arguments?.getIntegerArrayList(Arguments.KEY_OPTIONS).takeIf { !it.isNullOrEmpty() }
            ?: throw IllegalArgumentException("Empty options list")
    }

    /**
     * Throws unless a Currency was stored under the currency key.
     */
    private val currency by lazy {
        arguments?.getSerializable(Arguments.KEY_CURRENCY) as? Currency
            ?: throw IllegalArgumentException("Unknown currency")
    }

    /**
     * Throws only when the fragment has no arguments bundle.
     */
    private val maxPercentage by lazy {
        arguments?.getInt(Arguments.KEY_MAX_PERCENTAGE)
            ?: throw IllegalArgumentException("Unknown max percentage")
    }

    /**
     * The stored int is an EditMode ordinal; newInstance defaults it to PERCENT.ordinal. PERCENT
     * is also used when there are no arguments.
     */
    private val editMode by lazy {
        arguments?.getInt(Arguments.KEY_EDIT_MODE)
            ?.let { TippingOptionsViewModel.EditMode.fromOrdinal(it) }
            ?: TippingOptionsViewModel.EditMode.PERCENT
    }

    /**
     * The factory runs only when the activity has no instance yet. A later fragment's arguments
     * therefore do not replace an existing view model's initial values.
     */
    private val viewModel by activityViewModels<TippingOptionsViewModel>(
        factoryProducer = {
            TippingOptionsViewModel.ViewModelFactory(
                initialOptions = options,
                currency = currency,
                maxPercentage = maxPercentage,
                initialEditMode = editMode,
            )
        }
    )

    /**
     * Assigned in onViewCreated before updateOptionViews reads it; any earlier use throws.
     */
    private lateinit var optionViews: List<TerminalTippingPredefinedOptionView>

    /**
     * Keeps the last modal shown, so repeated edit states do not stack several dialogs.
     */
    private var editDialog: TerminalTippingSettingsModalFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_terminal_tipping_predefined_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (parentFragment as? TippingHostFragment)?.apply {
            setToolbarTitle(StringIds.terminal_tipping_predefined_options_title)
            applyStatusBarInsets()
        }

        with(view) {
            findViewById<ImageView>(IdResources.terminal_tipping_predefined_options_action)
                .setOnClickListener(::onConfirmClicked)
            // This order sets each view's position: the first view is option 1, and so on.
            optionViews = listOf(
                findViewById<TerminalTippingPredefinedOptionView>(IdResources.terminal_tipping_option_first),
                findViewById<TerminalTippingPredefinedOptionView>(IdResources.terminal_tipping_option_second),
                findViewById<TerminalTippingPredefinedOptionView>(IdResources.terminal_tipping_option_third),
            )
            // Binds the argument values right away, so the views are filled before any state
            // arrives.
            updateOptionViews(options, currency, editMode)
        }

        // Using viewLifecycleOwner removes the observer when the view is destroyed.
        viewModel.state_.observe(viewLifecycleOwner, ::invokeObserver)
    }

    private fun onConfirmClicked(view: View) {
        viewModel.dispatch(TippingOptionsViewModel.Intent2.ClearErrors)
    }

    private fun invokeObserver(state: TippingOptionsViewModel.State) {
        onStateChanged(state)
    }

    private fun onStateChanged(state: TippingOptionsViewModel.State) {
        when (state) {
            is TippingOptionsViewModel.State.InitialState -> updateOptionViews(state.options, state.currency, state.editMode)
            is TippingOptionsViewModel.State.EditPredefinedOptions -> {
                // True when no dialog exists or the previous one is no longer visible; a new modal
                // is shown in both cases.
                if (editDialog?.isVisible != true) {
                    editDialog = TerminalTippingSettingsModalFragment().also {
                        it.show(childFragmentManager, TerminalTippingSettingsModalFragment.tag)
                    }
                }
            }

            else -> Unit
        }
    }

    private fun updateOptionViews(options: List<Int?>, currency: Currency, editMode: TippingOptionsViewModel.EditMode) {
        // zip stops at the shorter list. Four options fill only three views, and two options leave
        // the third view unchanged.
        optionViews.zip(options).forEachIndexed { idx, (view, option) ->
            // An option not set yet leaves its view as it is.
            if (option == null) return@forEachIndexed
            // Positions are 1-based, so idx 0 becomes option 1.
            val optionIdx = idx + 1
            view.bindOption(optionIdx, option, editMode, currency)
            view.contentDescription = getString(StringIds.terminal_tipping_option_content_description, optionIdx, option)
        }
    }

    companion object {
        val tag = "TerminalTippingPredefinedOptionsFragment"

        fun newInstance(
            isTippingEnabled: Boolean,
            options: List<Int>,
            currency: Currency,
            maxPercentage: Int,
            editMode: Int = TippingOptionsViewModel.EditMode.PERCENT.ordinal,
        ): PredefinedOptionsFragment {
            return PredefinedOptionsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("TippingSettings.TippingEnabled.Key", isTippingEnabled)
                    // Bundle stores integer lists only as ArrayList, so the list is copied into
                    // one.
                    putIntegerArrayList(Arguments.KEY_OPTIONS, ArrayList(options))
                    putSerializable(Arguments.KEY_CURRENCY, currency)
                    putInt(Arguments.KEY_MAX_PERCENTAGE, maxPercentage)
                    putInt(Arguments.KEY_EDIT_MODE, editMode)
                }
            }
        }

        /**
         * Shared by newInstance and the lazy readers, which keeps the write and read keys the
         * same.
         */
        private object Arguments {
            const val KEY_OPTIONS = "TerminalTippingPredefinedOptionsFragment.Options.Key"
            const val KEY_CURRENCY = "TerminalTippingPredefinedOptionsFragment.Currency.Key"
            const val KEY_MAX_PERCENTAGE = "TerminalTippingPredefinedOptionsFragment.MaxPercentage.Key"
            const val KEY_EDIT_MODE = "TerminalTippingPredefinedOptionsFragment.EditMode.Key"
        }
    }
}
