/*
 * Keeps the tipping settings screen for the MirivoTouchV1 reader in step with the tipping store.
 * Store states reach stateListener, which turns them into Intent2 values, and dispatch folds each
 * intent into the current ViewState2 through reduce and its per-state reducers, which are pure
 * functions. mutate is handed to the MutableState holder together with the initial Loading state,
 * and it receives the old and new view state. From that pair it sends actions back to the store
 * and tracks analytics. The store is resolved on first use, which is the init block's observe
 * call, and onCleared removes that same listener.
 */
package app.tipping3

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import gratuity.GratuityMode
import gratuity.GratuityMode.PercentageMode
import app.livedata.toLiveData
import app.logging3.Logger
import app.payment.config.TippingStore
import app.payment.config.TippingStore.Action.DisableTippingAction
import app.payment.config.TippingStore.Action.EnableTippingAction
import app.payment.config.TippingStore.Action.SelectSettingsTippingStyleAction
import app.payment.config.TippingStore.State
import app.payment.config.TippingStore.State.HasConfigurationState
import locator.ServiceKey
import locator.ServiceLocator
import app.tracking.ReaderEventTracker.ReaderEvent
import cardreader.ui.impl.CardReaderFeature
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import java.util.Currency
import state.observable.MutableState
import state.observable.Observer

/**
 * Turns tipping store states for the MirivoTouchV1 reader into view states, and sends user changes
 * back to the store as actions.
 */
internal class TippingSelectionViewModel private constructor(private val paymentManager: Lazy<TippingStore>) : ViewModel() {

    sealed class ViewState2 {

        /**
         * True only for TippingEnabled and TippingDisabled, the two subclasses that implement
         * TippingState.
         */
        val hasTipping: Boolean
            get() = this is TippingState

        object Loading : ViewState2()

        /**
         * Nothing available to the user.
         */
        object Reset : ViewState2()

        /**
         * The terminal supports tipping but is currently disabled.
         */
        data class TippingDisabled(
            val availableStyles: List<GratuityMode>,
            val selectedStyle: GratuityMode,
            val customPercentages: List<Int>?, // maybe present if mode is percentage
            val currency: Currency,
            val maxPercentage: Int,
        ) : ViewState2(), TippingState

        /**
         * The terminal supports tipping and is currently enabled.
         */
        data class TippingEnabled(
            val availableStyles: List<GratuityMode>,
            val selectedStyle: GratuityMode,
            val customPercentages: List<Int>?, // maybe present if mode is percentage
            val currency: Currency,
            val maxPercentage: Int,
        ) : ViewState2(), TippingState

        /**
         * Lets mutate test for either tipping state with one type check.
         */
        sealed interface TippingState // convenient sealed type for broader resolution
    }

    sealed class Intent2 {
        object Dismiss : Intent2()

        data class ConfigUpdated(
            val isAvailable: Boolean,
            val isEnabled: Boolean,
            val selectedStyle: GratuityMode,
            val customPercentages: List<Int>?,
            val availableStyles: List<GratuityMode>,
            val currency: Currency,
            val maxPercentage: Int,
        ) : Intent2()

        object Unavailable : Intent2()
        object EnableTipping : Intent2()
        object DisableTipping : Intent2()
        object SelectCustomStyle : Intent2()
        object SelectPredefinedStyle : Intent2()
    }

    /**
     * Reading this resolves the lazy store on first access; init is the first reader.
     */
    private val payments: TippingStore
        get() = paymentManager.value

    /**
     * Used when no store is passed in; the ServiceLocator lookup runs only when payments is first
     * read.
     */
    @Suppress("unused")
    constructor() : this(
        lazy {
            ServiceLocator.resolve(ServiceKey(TippingStore::class.java), null)
        }
    )

    private val store = MutableState.create<ViewState2>(ViewState2.Loading, this::mutate)

    /**
     * Observable state for the view.
     */
    val state: LiveData<ViewState2> = store.toLiveData()

    /**
     * Each store state becomes exactly one dispatched intent, so every store update passes through
     * reduce.
     */
    private val stateListener = object : Observer<State> {
        override fun onChanged(newState: State) {
            when {
                newState is HasConfigurationState -> {
                    // Only the MirivoTouchV1 entry is used, and entries may be null. With no
                    // matching entry the screen is dismissed and the rest of onChanged is skipped.
                    val configuration = newState.configuration.gratuityConfigs.firstOrNull {
                        it?.readerModel == ReaderModel.MirivoTouchV1
                    } ?: run {
                        dispatch(Intent2.Dismiss)
                        return
                    }

                    dispatch(
                        Intent2.ConfigUpdated(
                            configuration.isAvailable,
                            configuration.isEnabled,
                            configuration.settingStyle,
                            configuration.customPercentages,
                            configuration.availableStyles,
                            newState.configuration.currency,
                            configuration.maxPercentage,
                        ),
                    )
                }

                // Both missing and offline configuration dismiss the screen; any other state
                // without a configuration only sends Unavailable.
                newState == State.NoConfigurationState || newState == State.OfflineState -> {
                    dispatch(Intent2.Dismiss)
                }

                else -> dispatch(Intent2.Unavailable)
            }
        }
    }

    /**
     * Must stay below stateListener's declaration, because properties initialise in textual order
     * and the listener would still be null here.
     */
    init {
        payments.state.observe(stateListener)
    }

    override fun onCleared() {
        payments.state.removeObserver(stateListener)
        super.onCleared()
    }

    /**
     * reduce runs inside store.update, so the logged old and new state are exactly the pair the
     * holder applies.
     */
    fun dispatch(intent: Intent2) {
        store.update {
            val newState = reduce(it, intent)
            Logger.terminalTippingSettingsViewModel.v("State: $it -> $newState Intent: $intent")
            newState
        }
    }

    /**
     * Checks run in order. With Enabled(style id A) to Enabled(style id B), the style action is
     * sent, then the second check returns early. With Disabled to Enabled, only
     * EnableTippingAction is sent. With Loading to Enabled, no action is sent and analytics
     * records tipping as on.
     */
    internal fun mutate(from: ViewState2, to: ViewState2) {
        if (from is ViewState2.TippingEnabled && to is ViewState2.TippingEnabled &&
            from.selectedStyle.id != to.selectedStyle.id
        ) {
            payments.dispatch(
                SelectSettingsTippingStyleAction(ReaderModel.MirivoTouchV1, to.selectedStyle),
            )
        }

        if (from is ViewState2.TippingState && to is ViewState2.TippingState) {
            // Returning here also skips the Loading check, which cannot match because from is a
            // tipping state.
            if (from::class.java == to::class.java) return // both in same state do nothing

            val action = when (to) {
                is ViewState2.TippingEnabled -> EnableTippingAction(ReaderModel.MirivoTouchV1)
                else -> DisableTippingAction(ReaderModel.MirivoTouchV1)
            }

            payments.dispatch(action)
        }

        if (from is ViewState2.Loading && to is ViewState2.TippingState) {
            setTippingEnabled(to is ViewState2.TippingEnabled)
        }
    }

    /**
     * The when is exhaustive over the sealed class, so a new ViewState2 subclass will not compile
     * until it has a reducer.
     */
    internal fun reduce(
        current: ViewState2,
        intent: Intent2,
    ): ViewState2 =
        when (current) {
            is ViewState2.Loading -> reduceLoading(current, intent)
            is ViewState2.Reset -> reduceReset(current, intent)
            is ViewState2.TippingEnabled -> reduceEnabled(current, intent)
            is ViewState2.TippingDisabled -> reduceDisabled(current, intent)
        }

    private fun reduceLoading(current: ViewState2.Loading, intent: Intent2): ViewState2 =
        when (intent) {
            is Intent2.ConfigUpdated -> stateFromConfig(intent)
            // Dismiss from Loading moves to Reset. Every other intent except ConfigUpdated leaves
            // Loading unchanged.
            Intent2.Dismiss -> ViewState2.Reset
            is Intent2.Unavailable,
            Intent2.EnableTipping,
            Intent2.DisableTipping,
            is Intent2.SelectCustomStyle,
            is Intent2.SelectPredefinedStyle,
            -> current
        }

    /**
     * While disabled, ConfigUpdated refreshes only availableStyles. The store's isEnabled,
     * selectedStyle, percentages, currency and maxPercentage are ignored until the state changes.
     */
    private fun reduceDisabled(current: ViewState2.TippingDisabled, intent: Intent2): ViewState2 =
        when (intent) {
            // Carries every field over, so mutate sees a change of class and sends
            // EnableTippingAction.
            Intent2.EnableTipping -> ViewState2.TippingEnabled(
                current.availableStyles,
                current.selectedStyle,
                current.customPercentages,
                current.currency,
                current.maxPercentage,
            )

            is Intent2.ConfigUpdated -> current.copy(availableStyles = intent.availableStyles)
            // A selected style cannot change while tipping is disabled.
            Intent2.DisableTipping,
            is Intent2.SelectCustomStyle,
            is Intent2.SelectPredefinedStyle,
            is Intent2.Unavailable,
            Intent2.Dismiss,
            -> current
        }

    /**
     * As in the disabled reducer, ConfigUpdated replaces only availableStyles here.
     */
    private fun reduceEnabled(current: ViewState2.TippingEnabled, intent: Intent2): ViewState2 =
        when (intent) {
            Intent2.DisableTipping -> ViewState2.TippingDisabled(
                current.availableStyles,
                current.selectedStyle,
                current.customPercentages,
                current.currency,
                current.maxPercentage,
            )

            is Intent2.ConfigUpdated -> current.copy(availableStyles = intent.availableStyles)
            // Takes the first style that is not a PercentageMode. If the list has none, the state
            // falls to Reset rather than keeping a stale selection.
            Intent2.SelectPredefinedStyle ->
                current.availableStyles.firstOrNull { it !is PercentageMode }
                    ?.let { current.copy(selectedStyle = it) } ?: ViewState2.Reset

            Intent2.SelectCustomStyle ->
                current.availableStyles.firstOrNull { it is PercentageMode }
                    ?.let {
                        // if there are previously saved percentages do not populate list with defaults
                        if (current.customPercentages != null) {
                            // Builds a new PercentageMode from the saved percentages and the
                            // available style's value. If its id differs from the current
                            // selection, mutate forwards it to the store.
                            current.copy(selectedStyle = PercentageMode(current.customPercentages, it.value))
                        } else {
                            current.copy(selectedStyle = it)
                        }
                    } ?: ViewState2.Reset

            Intent2.Unavailable,
            Intent2.EnableTipping,
            Intent2.Dismiss,
            -> current
        }

    /**
     * Reset can be left only by a new configuration.
     */
    private fun reduceReset(current: ViewState2.Reset, intent: Intent2): ViewState2 =
        when (intent) {
            is Intent2.ConfigUpdated -> stateFromConfig(intent)

            Intent2.Unavailable,
            is Intent2.Dismiss,
            Intent2.EnableTipping,
            Intent2.DisableTipping,
            Intent2.SelectCustomStyle,
            is Intent2.SelectPredefinedStyle,
            -> current
        }

    /**
     * Availability wins: isAvailable false gives Reset even when isEnabled is true. Otherwise
     * isEnabled picks Enabled or Disabled with the intent's fields copied unchanged.
     */
    private fun stateFromConfig(intent: Intent2.ConfigUpdated): ViewState2 =
        when {
            !intent.isAvailable -> ViewState2.Reset
            intent.isEnabled ->
                ViewState2.TippingEnabled(
                    intent.availableStyles,
                    intent.selectedStyle,
                    intent.customPercentages,
                    intent.currency,
                    intent.maxPercentage,
                )

            else ->
                ViewState2.TippingDisabled(
                    intent.availableStyles,
                    intent.selectedStyle,
                    intent.customPercentages,
                    intent.currency,
                    intent.maxPercentage,
                )
        }

    /**
     * Called only on the first move from Loading into a tipping state, so each such entry records
     * one ViewedTipping event.
     */
    private fun setTippingEnabled(isTippingEnabled: Boolean) {
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.ViewedTipping(
                isTippingOn = isTippingEnabled,
                readerModel = ReaderModel.MirivoTouchV1,
            ),
        )
    }
}
