/*
 * Shows three predefined tip options and lets the user finish editing them. The factory's
 * arguments feed lazy properties, which in turn seed a TippingOptionsViewModel scoped to the
 * activity. Options are first drawn from the arguments, and then from the view model's state. A
 * ReadyState redraws the options. An EditState logs each validation error and opens a modal dialog
 * unless one is already visible. The Done item logs a click and dispatches CancelEdit.
 */
package app.tipping2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import app.tipping4.TippingOptionsViewModel
import app.tracking.ReaderEventTracker.ReaderEvent
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.R
import com.zalsavel.ui.components.listitem.OttoListItemComponent
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.settings.v3.V3TippingPredefinedOptionView
import java.util.Currency

class TippingPredefinedOptionsFragment : Fragment() {

    companion object {
        val tag = "V3TippingPredefinedOptionsFragment"
        val factory = TippingPredefinedOptionsFragmentFactory()
    }

    class TippingPredefinedOptionsFragmentFactory {

        val tag: String
            get() = TippingPredefinedOptionsFragment.tag

        /**
         * The edit mode is passed as an ordinal and mapped back through EditMode.fromOrdinal when
         * read. It defaults to PERCENT.
         */
        fun newInstance(
            isTippingEnabled: Boolean,
            options: List<Int>,
            currency: Currency,
            maxPercentage: Int,
            editModeOrdinal: Int = TippingOptionsViewModel.EditMode.PERCENT.ordinal
        ): TippingPredefinedOptionsFragment {
            val args = Bundle().apply {
                putBoolean("TippingSettings.TippingEnabled.Key", isTippingEnabled)
                // putIntegerArrayList takes an ArrayList, so the incoming List is copied into one.
                putIntegerArrayList("V3TippingPredefinedOptionsFragment.Options.Key", ArrayList(options))
                putSerializable("V3TippingPredefinedOptionsFragment.Currency.Key", currency)
                putInt("V3TippingPredefinedOptionsFragment.MaxPercentage.Key", maxPercentage)
                putInt("V3TippingPredefinedOptionsFragment.EditMode.Key", editModeOrdinal)
            }
            return TippingPredefinedOptionsFragment().also { it.arguments = args }
        }
    }

    /**
     * This is evaluated on first access, in onViewCreated or in the view model factory. It throws
     * when the arguments are missing or the list is null or empty.
     */
    private val options: List<Int> by lazy {
        val list = arguments?.getIntegerArrayList("V3TippingPredefinedOptionsFragment.Options.Key")
        if (list.isNullOrEmpty()) throw IllegalArgumentException("Empty options list")
        list
    }

    private val currency: Currency by lazy {
        val value = arguments?.getSerializable("V3TippingPredefinedOptionsFragment.Currency.Key") as? Currency
        value ?: throw IllegalArgumentException("Unknown currency")
    }

    /**
     * getInt returns 0 for a missing key, so this only throws when the arguments bundle is null; a
     * missing key silently gives 0.
     */
    private val maxPercentage: Int by lazy {
        val value = arguments?.getInt("V3TippingPredefinedOptionsFragment.MaxPercentage.Key")
        if (value == null) throw IllegalArgumentException("Unknown max percentage")
        value
    }

    /**
     * Falls back to PERCENT whenever the chain yields null: no arguments, or a null result from
     * fromOrdinal.
     */
    private val editMode: TippingOptionsViewModel.EditMode by lazy {
        val ordinal = arguments?.getInt("V3TippingPredefinedOptionsFragment.EditMode.Key")
        ordinal?.let { TippingOptionsViewModel.EditMode.fromOrdinal(it) }
            ?: TippingOptionsViewModel.EditMode.PERCENT
    }

    /**
     * The view model lives in the activity's store, so it outlives this fragment and can be shared
     * with others using that store. The factory, and therefore these arguments, only matter when
     * no instance exists yet.
     */
    private val viewModel: TippingOptionsViewModel by createViewModelLazy(
        viewModelClass = TippingOptionsViewModel::class,
        storeProducer = { requireActivity().viewModelStore },
        extrasProducer = { requireActivity().defaultViewModelCreationExtras },
        factoryProducer = { TippingOptionsViewModel.ViewModelFactory(options, currency, maxPercentage, editMode) }
    )

    /**
     * Assigned in onViewCreated; renderOptions must not run before that, or the lateinit access
     * throws.
     */
    private lateinit var optionViews: List<V3TippingPredefinedOptionView>
    /**
     * Holds the last modal shown, so an EditState does not stack a second dialog on a visible one.
     */
    private var dialog: TippingSettingsModalFragment? = null

    private fun onDoneClicked(view: View) {
        trackDoneClicked()
        viewModel.dispatch(TippingOptionsViewModel.Intent.CancelEdit)
    }

    private fun trackDoneClicked() {
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.ClickedEditPredefinedTipOptions(ReaderModel.MirivoV3)
        )
    }

    private fun trackScreenShown() {
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.ViewedPredefinedTip(ReaderModel.MirivoV3)
        )
    }

    private fun renderOptions(
        options: List<Int?>,
        currency: Currency,
        editMode: TippingOptionsViewModel.EditMode
    ) {
        // zip stops at the shorter list. With five options only the first three views are bound;
        // with two options the third view keeps whatever it showed before. Positions are 1-based,
        // so index 0 becomes position 1.
        optionViews
            .zip(options)
            .forEachIndexed { index, (optionView, option) ->
                val position = index + 1
                // An option not set yet leaves its view as it is.
                if (option == null) return@forEachIndexed
                optionView.bindOption(position, option, editMode, currency)
                optionView.contentDescription =
                    getString(R.string.v3tipping_predefined_option_content_description, position, option)
            }
    }

    /**
     * For each non-NONE error, reports its 1-based position, the error name and the modified value
     * at the same index. For example, errors [NONE, e, NONE] send one event with position 2 and
     * modifiedOptions[1]. modifiedOptions must be at least as long as editErrors, or the index
     * lookup throws.
     */
    private fun sendEditErrors(
        editErrors: List<TippingOptionsViewModel.OptionError>,
        modifiedOptions: List<Int?>
    ) {
        if (editErrors.any { it != TippingOptionsViewModel.OptionError.NONE }) {
            editErrors.forEachIndexed { index, error ->
                if (error != TippingOptionsViewModel.OptionError.NONE) {
                    CardReaderFeature.getFeature().analytics.track(
                        ReaderEvent.FailedEditTipValidation(
                            index + 1,
                            error.name,
                            modifiedOptions[index],
                            ReaderModel.MirivoV3
                        )
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.v3tipping_predefined_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (parentFragment as? TippingSettingsFragment2)?.apply {
            setToolbarTitle(R.string.v3tipping_predefined_options_toolbar_title)
            applyWindowInsets()
        }

        view.findViewById<OttoListItemComponent>(R.id.v3tipping_predefined_options_done)
            .setOnClickListener { onDoneClicked(it) }

        // The view order here fixes which option goes to which view: the first option binds to
        // option_one.
        optionViews = listOf(
            view.findViewById(R.id.v3tipping_predefined_options_option_one),
            view.findViewById(R.id.v3tipping_predefined_options_option_two),
            view.findViewById(R.id.v3tipping_predefined_options_option_three)
        )

        // Draws the argument options right away, so the views are filled before any state arrives
        // from the view model.
        renderOptions(options, currency, editMode)

        trackScreenShown()

        // Observing with viewLifecycleOwner ties the observer to this view, so it stops when the
        // view is destroyed, not only when the fragment is.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is TippingOptionsViewModel.State.ReadyState -> {
                    renderOptions(state.options, state.currency, state.editMode)
                }
                is TippingOptionsViewModel.State.EditState -> {
                    sendEditErrors(state.editErrors, state.modifiedOptions)
                    // The `!= true` check opens a dialog both when none was ever shown (null) and
                    // when the previous one is no longer visible.
                    if (dialog?.isVisible != true) {
                        TippingSettingsModalFragment().apply {
                            this.show(
                                this@TippingPredefinedOptionsFragment.childFragmentManager,
                                TippingSettingsModalFragment.tagValue
                            )
                            // `this@TippingPredefinedOptionsFragment` is needed because `this`
                            // inside apply is the modal; the new modal replaces the stored
                            // reference.
                            this@TippingPredefinedOptionsFragment.dialog = this
                        }
                    }
                }
            }
        }
    }
}
