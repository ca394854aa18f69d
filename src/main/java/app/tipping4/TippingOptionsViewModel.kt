/*
 * Runs the tipping preset editor as a small state machine: dispatch runs reduce inside the store's
 * update, and observers read the result through the state LiveData. ReadyState holds the saved
 * presets. EditState holds the presets as they were before editing, a keypad-edited copy and one
 * error per slot. persistChanges is passed to the store as its change callback and sends the new
 * presets to TippingStore when an edit session ends with changed options.
 */
package app.tipping4

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import locator.ServiceKey
import locator.ServiceLocator
import java.util.Currency
import keypad.KeypadKey
import app.livedata.toLiveData
import app.logging3.Logger
import app.payment.config.TippingStore
import state.observable.MutableState
import app.tipping4.TippingOptionsViewModel.State.EditState
import app.tipping4.TippingOptionsViewModel.State.ReadyState

class TippingOptionsViewModel
private constructor(
    initialOptions: List<Int?>,
    currency: Currency,
    initialEditMode: EditMode,
    maxPercentage: Int,
    private val paymentManager: Lazy<TippingStore> = lazy { ServiceLocator.get(ServiceKey(TippingStore::class.java), null) },
) : ViewModel() {

    // The TippingStore is looked up on first use only, and later calls reuse that instance.
    private fun getPaymentManager() = paymentManager.value

    // Starts in ReadyState, so editing begins only after a CancelEdit intent.
    private val store =
        MutableState.create<State>(State.ReadyState(initialOptions, currency, initialEditMode, maxPercentage),
                                   ::persistChanges)

    val state: LiveData<State> = store.toLiveData()

    // The log shows the old state, the new state and the intent; ReadyState is not a data class,
    // so it logs as default object text.
    fun dispatch(intent: Intent) {
        store.update { state ->
            reduce(state, intent).also {
                Logger.getLogger().i("State: $state -> $it Intent: $intent")
            }
        }
    }

    fun persistChanges(old: State, current: State) {
        // Only leaving an edit session persists. DiscardEdits restores initialOptions, so the
        // comparison finds no change and nothing is sent.
        if (old is EditState && current is ReadyState) {
            if (old.initialOptions != current.options)
                getPaymentManager().dispatch(
                    TippingStore.Action.UpdateTippingPresetsAction(ReaderModel.MirivoV3,
                                                                   current.options.filterNotNull())
                )
        }
    }

    fun reduce(state: State, intent: Intent) = when (state) {
        is ReadyState -> applyInitial(state, intent)
        is EditState -> applyEdit(state, intent)
    }

    // Only CancelEdit acts here: it opens an edit session with both option lists set to the
    // current options and one NONE error per slot.
    private fun applyInitial(readyState: ReadyState, intent: Intent) =
        when (intent) {
            is Intent.CancelEdit -> EditState(readyState.options,
                                              readyState.options,
                                              readyState.currency,
                                              readyState.maxPercentage,
                                              readyState.editMode,
                                              List(readyState.options.size) { OptionError.NONE })
            else -> readyState
        }

    // ResetOptions leaves editing with the modified options, dropping empty slots. DiscardEdits
    // leaves with initialOptions. Any other unlisted intent is ignored.
    private fun applyEdit(editState: EditState, intent: Intent) =
        when (intent) {
            is Intent.EditOption -> {
                val modifiedOptions = editState.modifiedOptions.mapIndexed { index, value ->
                    if (index == intent.index)
                        when (intent.type) {
                            // RAW appends digits up to three characters: 12 plus 5 gives 125, and
                            // an empty slot plus 5 gives 5.
                            KeypadKey.RAW -> if (value.toText().length + 1 <= 3) (value.toText() + intent.value).toInt() else value
                            // BACK drops the last digit: 125 becomes 12, and a single digit
                            // becomes null.
                            KeypadKey.BACK -> value.toString().dropLast(1).toIntOrNull()
                            // DOUBLE_ZERO appends two zeros only within three digits: 7 becomes
                            // 700, 12 stays 12, and an empty slot becomes 0.
                            KeypadKey.DOUBLE_ZERO -> if (value.toText().length + 2 <= 3) (value.toText() + "00").toInt() else value
                            else -> value
                        } else {
                        value
                    }
                }
                editState.copy(
                    modifiedOptions = modifiedOptions,
                    editErrors = editState.editErrors.mapIndexed { index, oldError ->
                        val newValue = modifiedOptions[index]
                        // Only the edited slot is checked again, and other slots keep their
                        // earlier errors. With maxPercentage 30, a value of 31 gives
                        // GRATUITY_TOO_HIGH and 0 gives GRATUITY_TOO_LOW.
                        if (index == intent.index)
                            when {
                                newValue == null -> OptionError.EMPTY
                                newValue < 1 -> OptionError.GRATUITY_TOO_LOW
                                newValue > editState.maxPercentage -> OptionError.GRATUITY_TOO_HIGH
                                else -> OptionError.NONE
                            }
                        else
                            oldError
                    }
                )
            }
            is Intent.ChangeEditMode -> editState.copy(editMode = intent.editMode)
            is Intent.ResetOptions -> ReadyState(editState.modifiedOptions.filterNotNull(),
                                                 editState.currency,
                                                 editState.editMode,
                                                 editState.maxPercentage)
            is Intent.DiscardEdits -> ReadyState(editState.initialOptions,
                                                 editState.currency,
                                                 editState.editMode,
                                                 editState.maxPercentage)
            else -> editState
        }

    sealed class Intent {
        class EditOption(
            val type: KeypadKey,
            val index: Int,
            val value: Int?,
        ) : Intent()

        class ChangeEditMode(
            val editMode: EditMode,
        ) : Intent()

        object ResetOptions : Intent()
        object DiscardEdits : Intent()
        object CancelEdit : Intent()
    }

    sealed class State {

        class ReadyState(
            val options: List<Int?>,
            val currency: Currency,
            val editMode: EditMode,
            val maxPercentage: Int,
        ) : State()

        data class EditState(
            val initialOptions: List<Int?>,
            val modifiedOptions: List<Int?>,
            val currency: Currency,
            val maxPercentage: Int,
            val editMode: EditMode,
            val editErrors: List<OptionError>,
        ) : State() {
            override fun toString() =
                "EditPredefinedOptions(initialOptions=$initialOptions, modifiedOptions=$modifiedOptions, currency=$currency" +
                    ", maxPercentage=$maxPercentage, editMode=$editMode, editErrors=$editErrors)"
        }
    }

    enum class OptionError {
        NONE,
        EMPTY,
        GRATUITY_TOO_LOW,
        GRATUITY_TOO_HIGH
    }

    enum class EditMode {
        PERCENT,
        AMOUNT;

        companion object {
            /**
             * Goes by declaration order, so 0 is PERCENT and 1 is AMOUNT; any other value throws
             * ArrayIndexOutOfBoundsException.
             */
            fun fromOrdinal(ordinal: Int) = values()[ordinal]
        }
    }

    // Null becomes an empty string, so an empty slot counts as zero digits in the length checks.
    private fun Int?.toText(): String = this?.toString() ?: ""

    class ViewModelFactory(private val initialOptions: List<Int?>,
                           private val currency: Currency,
                           private val maxPercentage: Int,
                           private val initialEditMode: EditMode) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored and the cast is unchecked. The arguments are reordered because
            // the constructor takes the edit mode before maxPercentage.
            return TippingOptionsViewModel(initialOptions, currency, initialEditMode, maxPercentage) as T
        }
    }
}
