/*
 * Keeps the tipping preset options in a small state machine: dispatch hands each intent to reduce,
 * which picks reduceInitial or reduceEditing by the current state's type, and the result is stored
 * in a MutableState that state_ exposes as LiveData. ClearErrors moves InitialState into
 * EditPredefinedOptions, keypad intents rewrite one option and recheck only that option's error,
 * and Revert or Apply return to InitialState. The mutate callback given to MutableState.create
 * sends the options to the TippingStore when editing ends with options that differ from those
 * editing started with.
 */
package app.tipping3

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.livedata.toLiveData
import app.logging3.Logger as Logger2
import app.payment.config.TippingStore

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

import keypad.KeypadKey

import state.observable.MutableState

import locator.ServiceKey
import locator.ServiceLocator

import java.util.Currency

internal class TerminalTippingPredefinedOptionsViewModel private constructor(
  initialOptions: List<Int?>,
  currency: Currency,
  initialEditMode: EditMode,
  maxPercentage: Int,
  paymentManager: Lazy<TippingStore>
) : ViewModel() {
  sealed class State {
    class InitialState(
      val options: List<Int?>,
      val currency: Currency,
      val editMode: EditMode,
      val maxPercentage: Int
    ) : State()

    data class EditPredefinedOptions(
      val initialOptions: List<Int?>,
      val modifiedOptions: List<Int?>,
      val currency: Currency,
      val maxPercentage: Int,
      val editMode: EditMode,
      val editErrors: List<OptionError>
    ) : State()
  }

  sealed class Intent2 {
    object Revert : Intent2()
    object Apply : Intent2()
    object ClearErrors : Intent2()
    class EditOption(val type: KeypadKey, val index: Int, val value: Int?) : Intent2()
    class SetEditMode(val editMode: EditMode) : Intent2()
  }

  internal enum class OptionError {
    NONE,
    EMPTY,
    GRATUITY_TOO_LOW,
    GRATUITY_TOO_HIGH
  }

  internal enum class EditMode {
    PERCENT,
    AMOUNT;

    companion object Lookup {
      /**
       * Indexes values() directly, so any ordinal outside 0..1 throws instead of falling back to a
       * default.
       */
      fun fromOrdinal(ordinal: Int): EditMode {
        return values()[ordinal]
      }
    }


  }

  internal class ViewModelFactory(
    private val initialOptions: List<Int?>,
    private val currency: Currency,
    private val maxPercentage: Int,
    private val initialEditMode: EditMode,
  ) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // Builds this view model whatever modelClass is requested, passing arguments in the
      // constructor's order, which differs from the factory's own parameter order.
      return TerminalTippingPredefinedOptionsViewModel(
        initialOptions,
        currency,
        initialEditMode,
        maxPercentage
      ) as T
    }
  }

  private val state = MutableState.create<State>(
    initial = State.InitialState(
      initialOptions,
      currency,
      initialEditMode,
      maxPercentage
    ),
    ::mutate
  )

  /**
   * Dispatches the options to the payment manager when editing has ended with
   * changed options.
   */
  internal fun mutate(old: State, new: State) {
    // Only a change from editing back to InitialState is checked; Revert restores initialOptions,
    // so it sends nothing, while Apply sends only if a value changed.
    if (old is State.EditPredefinedOptions && new is State.InitialState) {
      if (old.initialOptions != new.options) {
        // Empty slots are dropped, so options [10, null, 20] are sent as percentages [10, 20],
        // always for the same reader model.
        paymentService.dispatch(
          TippingStore.Action.UpdateTippingPresetsAction(
            readerModel = ReaderModel.MirivoTouchV1,
            percentages = new.options.filterNotNull()
          )
        )
      }
    }
  }

  /**
   * Wraps the ServiceLocator lookup in lazy, so the TippingStore is fetched only when
   * paymentService is first read.
   */
  private constructor(
    initialOptions: List<Int?>,
    currency: Currency,
    initialEditMode: EditMode,
    maxPercentage: Int
  ) : this(
    initialOptions,
    currency,
    initialEditMode,
    maxPercentage,
    lazy {
      ServiceLocator.get(ServiceKey(TippingStore::class.java), null)
    }
  )

  private val paymentService: TippingStore by paymentManager

  private val stateFlow = state.toLiveData()

  val state_: LiveData<State>
    get() {
      return stateFlow
    }


  fun dispatch(intent: Intent2) {
    // Each update reduces the current state and logs the old state, the new state and the intent.
    state.update { old ->
      reduce(old, intent)
        .also { new ->
          Logger2.repository.log("State: $old -> $new Intent: $intent")
        }
    }
  }

  fun reduce(currentState: State, intent: Intent2): State {
    return when (currentState) {
      is State.InitialState -> {
        reduceInitial(currentState, intent)
      }
      is State.EditPredefinedOptions -> {
        reduceEditing(currentState, intent)
      }
    }
  }

  private fun reduceInitial(currentState: State.InitialState, intent: Intent2): State {
    return when (intent) {
      // ClearErrors is the only way out of InitialState; it starts editing with an error list the
      // same size as the options, which the index-based edits below rely on.
      Intent2.ClearErrors -> State.EditPredefinedOptions(
        initialOptions = currentState.options,
        modifiedOptions = currentState.options,
        currency = currentState.currency,
        maxPercentage = currentState.maxPercentage,
        editMode = currentState.editMode,
        editErrors = List(currentState.options.size) { OptionError.NONE }
      )
      else -> currentState
    }
  }

  private fun reduceEditing(currentState: State.EditPredefinedOptions, intent: Intent2): State {
    return when (intent) {
      Intent2.Revert -> State.InitialState(
        options = currentState.initialOptions,
        currency = currentState.currency,
        editMode = currentState.editMode,
        maxPercentage = currentState.maxPercentage
      )
      // Takes the modified options as they are, whatever editErrors currently hold.
      Intent2.Apply -> State.InitialState(
        options = currentState.modifiedOptions.toList(),
        currency = currentState.currency,
        editMode = currentState.editMode,
        maxPercentage = currentState.maxPercentage
      )
      is Intent2.EditOption -> {
        // Only the slot at intent.index changes; an index outside the list leaves every option
        // unchanged.
        val modifiedOptions = currentState.modifiedOptions.mapIndexed { index, option ->
          if (index == intent.index) {
            if (intent.type == KeypadKey.RAW) {
              // Appends the digit while the text stays within three characters: 12 with 5 gives
              // 125, 125 stays 125, and an empty slot with 7 gives 7.
              if (integerToString(option).length + 1 <= 3) {
                integerToString(option).plus(intent.value.toString()).toInt()
              } else {
                option
              }
            } else if (intent.type == KeypadKey.BACK) {
              // Drops the last digit: 125 gives 12, and 5 gives an empty string, so the slot
              // becomes null; a null slot turns into "nul" and stays null.
              option.toString().dropLast(1).toIntOrNull()
            } else if (intent.type == KeypadKey.DOUBLE_ZERO) {
              // Appends "00" only while the result fits in three characters: 5 gives 500, 12 stays
              // 12, and an empty slot gives 0.
              if (integerToString(option).length + 2 <= 3) {
                integerToString(option).plus("00").toInt()
              } else {
                option
              }
            } else {
              option
            }
          } else {
            option
          }
        }
        // Rechecks only the edited slot, in order: null is EMPTY, below 1 is GRATUITY_TOO_LOW,
        // above maxPercentage (45 with a maximum of 30) is GRATUITY_TOO_HIGH.
        val modifiedErrors = currentState.editErrors.mapIndexed { index, e ->
          if (index == intent.index) {
            val option = modifiedOptions[index]
            if (option == null) {
              OptionError.EMPTY
            } else if (option < 1) {
              OptionError.GRATUITY_TOO_LOW
            } else if (option > currentState.maxPercentage) {
              OptionError.GRATUITY_TOO_HIGH
            } else {
              OptionError.NONE
            }
          } else {
            e
          }
        }
        currentState.copy(modifiedOptions = modifiedOptions, editErrors = modifiedErrors)
      }
      is Intent2.SetEditMode -> {
        // Changes only the mode; options and errors are kept as they are.
        currentState.copy(editMode = intent.editMode)
      }
      else -> currentState
    }
  }

  /**
   * Maps null to an empty string so that digits typed into an empty slot start a new number.
   */
  private fun integerToString(value: Int?): String {
    if (value == null) {
      return ""
    } else {
      return value.toString()
    }
  }
}
