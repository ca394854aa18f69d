/*
 * Holds the tipping settings screen state for the MirivoV2 reader and keeps it in step with a
 * TippingStore. Store states arrive through stateListener and are turned into intents. dispatch
 * then feeds each intent through reduce to get the next State. The state holder is built with
 * mutate, which compares the old and new State and sends the matching store actions and analytics
 * events, so nothing reaches the store except as a side effect of a state change. Only Hidden
 * reacts to store data: the first ConfigUpdated or ClearState it sees fixes Available, Disabled or
 * Unavailable for the rest of the view model's life.
 */
package app.tipping3

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import cardreader.ui.impl.CardReaderFeature
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import gratuity.GratuityMode
import app.livedata.toLiveData
import locator.ServiceKey
import locator.ServiceLocator
import app.logging3.Logger
import app.payment.config.TippingStore
import state.observable.MutableState
import state.observable.Observer
import app.tracking.ReaderEventTracker.ReaderEvent

/**
 * Settings view model for tipping on the MirivoV2 reader only. Intents go through reduce, and
 * mutate turns state changes into store actions and analytics.
 */
class TippingSettingsViewModel private constructor(
    private val paymentManager: Lazy<TippingStore>
) : ViewModel() {
    /**
     * No-argument constructor, the form a default ViewModel factory can call. It wraps the
     * ServiceLocator lookup in lazy, but because the init block reads the store, the lookup still
     * runs during construction.
     */
    constructor() : this(
        lazy {
            ServiceLocator.resolve(
                ServiceKey(TippingStore::class.java),
                null
            )
        }
    )

    /**
     * Starts in Hidden until the store supplies a configuration or a clearing state. mutate, with
     * its (old, updated) signature, is handed to the holder as its side-effect hook.
     */
    private val stateMachine = MutableState.create<State>(
        State.Hidden,
        ::mutate
    )

    /**
     * The holder exposed as LiveData for the UI; viewState is the public read-only form of it.
     */
    private val state: LiveData<State> = stateMachine.toLiveData()

    val viewState: LiveData<State> get() = state

    /**
     * Forces the lazy store on first call, and every store read and dispatch in this class goes
     * through here.
     */
    private fun getPaymentManager(): TippingStore = paymentManager.value

    /**
     * Translates each store state into one intent. Loading and waiting states become Ignore, no
     * configuration and offline become ClearState, and a configuration becomes ConfigUpdated or
     * ClearState. This must be the same instance in observe and removeObserver, which is why it is
     * held in a field.
     */
    private val stateListener = Observer<TippingStore.State> { state ->
        when (state) {
            is TippingStore.State.HasConfigurationState -> {
                // Only the first non-null config for MirivoV2 is used. Configs for other reader
                // models are ignored.
                val config =
                    state.configuration.gratuityConfigs.firstOrNull { it?.readerModel == ReaderModel.MirivoV2 }
                // Copies the MirivoV2 entry's flags and styles as they are; reduceHidden then uses
                // isTippingAvailable to choose between Available and Disabled.
                val intent = if (config != null) {
                    TippingSettingsIntent.ConfigUpdated(
                        isTippingAvailable = config.isAvailable,
                        isTippingEnabled = config.isEnabled,
                        isRefundTippingEnabled = config.isRefundEnabled,
                        isRefundTippingAvailable = config.isRefundAvailable,
                        activeStyle = config.settingStyle,
                        availableStyles = config.availableStyles,
                    )
                } else {
                    // A configuration with no MirivoV2 entry is treated like having no
                    // configuration at all.
                    TippingSettingsIntent.ClearState
                }
                // Every store update passes through reduce. Once Hidden has been left, reduce
                // returns the current state for ConfigUpdated and ClearState, so later configs do
                // not change what is shown.
                dispatch(intent)
            }
            is TippingStore.State.LoadingState -> dispatch(TippingSettingsIntent.Ignore)
            TippingStore.State.NoConfigurationState -> dispatch(TippingSettingsIntent.ClearState)
            TippingStore.State.OfflineState -> dispatch(TippingSettingsIntent.ClearState)
            is TippingStore.State.WaitingForNetworkState -> dispatch(TippingSettingsIntent.Ignore)
            is TippingStore.State.WaitingForRetryState -> dispatch(TippingSettingsIntent.Ignore)
        }
    }

    /**
     * Runs after the property initializers declared above it, so it must stay below stateListener,
     * which has to be initialized before it is passed to observe.
     */
    init {
        getPaymentManager().state.observe(stateListener)
    }

    /**
     * Unregisters the same listener instance so the store stops calling into this view model once
     * it is cleared.
     */
    override fun onCleared() {
        getPaymentManager().state.removeObserver(stateListener)
        super.onCleared()
    }

    /**
     * Inputs to reduce. ConfigUpdated carries store data, while the rest are argument-free objects
     * matched by type with is and compared by identity.
     */
    sealed class TippingSettingsIntent {
        class ConfigUpdated(
            val isTippingAvailable: Boolean,
            val isTippingEnabled: Boolean,
            val isRefundTippingEnabled: Boolean,
            val isRefundTippingAvailable: Boolean,
            val activeStyle: GratuityMode?,
            val availableStyles: List<GratuityMode>
        ) : TippingSettingsIntent() {
            /**
             * Field-by-field equality over all six values, the way a data class would compare
             * them, with availableStyles compared by the list's own equals.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ConfigUpdated) return false

                if (isTippingAvailable != other.isTippingAvailable) return false
                if (isTippingEnabled != other.isTippingEnabled) return false
                if (isRefundTippingEnabled != other.isRefundTippingEnabled) return false
                if (isRefundTippingAvailable != other.isRefundTippingAvailable) return false
                if (activeStyle != other.activeStyle) return false
                if (availableStyles != other.availableStyles) return false

                return true
            }

            /**
             * Standard 31-multiplier hash over the same six fields. Example: all flags true,
             * activeStyle null and an empty list give 1, 32, 993, 30784, 954304, then 31 * 954304
             * + 1 = 29583425, since an empty List hashes to 1.
             */
            override fun hashCode(): Int {
                var result = if (isTippingAvailable) 1 else 0
                result = 31 * result + (if (isTippingEnabled) 1 else 0)
                result = 31 * result + (if (isRefundTippingEnabled) 1 else 0)
                result = 31 * result + (if (isRefundTippingAvailable) 1 else 0)
                result = 31 * result + (activeStyle?.hashCode() ?: 0)
                result = 31 * result + availableStyles.hashCode()
                return result
            }

            override fun toString(): String {
                return "ConfigUpdated(isTippingAvailable=$isTippingAvailable, isTippingEnabled=$isTippingEnabled, isRefundTippingEnabled=$isRefundTippingEnabled, isRefundTippingAvailable=$isRefundTippingAvailable, activeStyle=$activeStyle, availableStyles=$availableStyles)"
            }
        }

        object EnableTipping : TippingSettingsIntent()
        object EnableRefundTipping : TippingSettingsIntent()
        object DisableTipping : TippingSettingsIntent()
        object DisableRefundTipping : TippingSettingsIntent()
        object Ignore : TippingSettingsIntent()
        object ClearState : TippingSettingsIntent()
        object SelectStyle : TippingSettingsIntent()
        object DeselectStyle : TippingSettingsIntent()
        object Refresh : TippingSettingsIntent()
    }

    /**
     * Screen state. Hidden is the start, Unavailable follows ClearState, Disabled follows a config
     * whose tipping is not available, and Available carries the editable settings. Unavailable and
     * Disabled are terminal because their reducers return the current state for every intent.
     */
    sealed class State {
        object Hidden : State()
        object Unavailable : State()
        object Disabled : State()
        /**
         * Has no isTippingAvailable flag, because reduceHidden only builds Available when the
         * config reported tipping as available.
         */
        class Available(
            val isTippingEnabled: Boolean,
            val isRefundTippingEnabled: Boolean,
            val isRefundTippingAvailable: Boolean,
            val activeStyle: GratuityMode?,
            val availableStyles: List<GratuityMode>
        ) : State() {
            /**
             * Structural equality lets two Available values with the same settings compare equal
             * even though every reducer step builds a new instance.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Available) return false

                if (isTippingEnabled != other.isTippingEnabled) return false
                if (isRefundTippingEnabled != other.isRefundTippingEnabled) return false
                if (isRefundTippingAvailable != other.isRefundTippingAvailable) return false
                if (activeStyle != other.activeStyle) return false
                if (availableStyles != other.availableStyles) return false

                return true
            }

            override fun hashCode(): Int {
                var result = if (isTippingEnabled) 1 else 0
                result = 31 * result + (if (isRefundTippingEnabled) 1 else 0)
                result = 31 * result + (if (isRefundTippingAvailable) 1 else 0)
                result = 31 * result + (activeStyle?.hashCode() ?: 0)
                result = 31 * result + availableStyles.hashCode()
                return result
            }

            override fun toString(): String {
                return "Available(isTippingEnabled=$isTippingEnabled, isRefundTippingEnabled=$isRefundTippingEnabled, isRefundTippingAvailable=$isRefundTippingAvailable, activeStyle=$activeStyle, availableStyles=$availableStyles)"
            }
        }
    }

    /**
     * Pure transition function that picks the reducer for the current state's type and triggers no
     * side effects; those happen in mutate.
     */
    fun reduce(current: State, intent: TippingSettingsIntent): State {
        return when (current) {
            is State.Hidden -> reduceHidden(current, intent)
            is State.Unavailable -> reduceUnavailable(current, intent)
            is State.Disabled -> reduceDisabled(current, intent)
            is State.Available -> reduceAvailable(current, intent)
        }
    }

    /**
     * SelectStyle picks the first style that is not a PercentageMode, and DeselectStyle picks the
     * first PercentageMode, with null when none matches. With availableStyles [p, f], where only p
     * is a PercentageMode, SelectStyle sets f and DeselectStyle sets p.
     */
    private fun reduceAvailable(
        current: State.Available,
        intent: TippingSettingsIntent
    ): State {
        // Each toggle rebuilds Available with one field changed and the rest copied.
        // ConfigUpdated, ClearState, Ignore and Refresh keep the state as it is.
        return when (intent) {
            is TippingSettingsIntent.ConfigUpdated -> current
            is TippingSettingsIntent.DisableTipping -> State.Available(
                isTippingEnabled = false,
                isRefundTippingEnabled = current.isRefundTippingEnabled,
                isRefundTippingAvailable = current.isRefundTippingAvailable,
                activeStyle = current.activeStyle,
                availableStyles = current.availableStyles
            )
            is TippingSettingsIntent.EnableTipping -> State.Available(
                isTippingEnabled = true,
                isRefundTippingEnabled = current.isRefundTippingEnabled,
                isRefundTippingAvailable = current.isRefundTippingAvailable,
                activeStyle = current.activeStyle,
                availableStyles = current.availableStyles
            )
            is TippingSettingsIntent.DisableRefundTipping -> State.Available(
                isTippingEnabled = current.isTippingEnabled,
                isRefundTippingEnabled = false,
                isRefundTippingAvailable = current.isRefundTippingAvailable,
                activeStyle = current.activeStyle,
                availableStyles = current.availableStyles
            )
            is TippingSettingsIntent.EnableRefundTipping -> State.Available(
                isTippingEnabled = current.isTippingEnabled,
                isRefundTippingEnabled = true,
                isRefundTippingAvailable = current.isRefundTippingAvailable,
                activeStyle = current.activeStyle,
                availableStyles = current.availableStyles
            )
            is TippingSettingsIntent.Ignore -> current
            is TippingSettingsIntent.ClearState -> current
            is TippingSettingsIntent.SelectStyle -> State.Available(
                isTippingEnabled = current.isTippingEnabled,
                isRefundTippingEnabled = current.isRefundTippingEnabled,
                isRefundTippingAvailable = current.isRefundTippingAvailable,
                activeStyle = current.availableStyles.firstOrNull { it !is GratuityMode.PercentageMode },
                availableStyles = current.availableStyles
            )
            is TippingSettingsIntent.Refresh -> current
            is TippingSettingsIntent.DeselectStyle -> State.Available(
                isTippingEnabled = current.isTippingEnabled,
                isRefundTippingEnabled = current.isRefundTippingEnabled,
                isRefundTippingAvailable = current.isRefundTippingAvailable,
                activeStyle = current.availableStyles.firstOrNull { it is GratuityMode.PercentageMode },
                availableStyles = current.availableStyles
            )
        }
    }

    /**
     * Unavailable is terminal: every intent returns the current state.
     */
    private fun reduceUnavailable(
        current: State.Unavailable,
        intent: TippingSettingsIntent
    ): State {
        return when (intent) {
            else -> current
        }
    }

    /**
     * Disabled is terminal in the same way, and even a ConfigUpdated with tipping available does
     * not leave it.
     */
    private fun reduceDisabled(
        current: State.Disabled,
        intent: TippingSettingsIntent
    ): State {
        return when (intent) {
            else -> current
        }
    }

    /**
     * The only state that reacts to the store. User intents that arrive before the first
     * ConfigUpdated or ClearState are dropped.
     */
    private fun reduceHidden(
        current: State.Hidden,
        intent: TippingSettingsIntent
    ): State {
        return when (intent) {
            is TippingSettingsIntent.ConfigUpdated -> {
                // A MirivoV2 config with isAvailable false gives Disabled whatever its enabled
                // flags say. With true, its enabled, refund and style values are copied into
                // Available.
                if (intent.isTippingAvailable) {
                    State.Available(
                        isTippingEnabled = intent.isTippingEnabled,
                        isRefundTippingEnabled = intent.isRefundTippingEnabled,
                        isRefundTippingAvailable = intent.isRefundTippingAvailable,
                        activeStyle = intent.activeStyle,
                        availableStyles = intent.availableStyles,
                    )
                } else {
                    State.Disabled
                }
            }
            is TippingSettingsIntent.DisableTipping -> current
            is TippingSettingsIntent.EnableTipping -> current
            is TippingSettingsIntent.EnableRefundTipping -> current
            is TippingSettingsIntent.DisableRefundTipping -> current
            is TippingSettingsIntent.Ignore -> current
            is TippingSettingsIntent.ClearState -> State.Unavailable
            is TippingSettingsIntent.SelectStyle -> current
            is TippingSettingsIntent.DeselectStyle -> current
            is TippingSettingsIntent.Refresh -> current
        }
    }

    /**
     * Runs reduce on the holder's current state inside update, logs the before state, the after
     * state and the intent, and returns the new state to the holder.
     */
    fun dispatch(intent: TippingSettingsIntent) {
        stateMachine.update {
            val newState = reduce(it, intent)

            // The toString overrides on ConfigUpdated and Available make these log lines show
            // field values.
            Logger.TippingSettingsViewModel.i("State: $it -> $newState Intent: $intent")

            return@update newState
        }
    }

    // Pushes changed settings to the payment manager and reports them to analytics.
    internal fun mutate(old: State, updated: State) {

        // Store actions are sent only between two Available states, so the move from Hidden to
        // Available does not send the store's own config back to it.
        if (old is State.Available && updated is State.Available) {
            if (old.isTippingEnabled != updated.isTippingEnabled) {
                // After EnableTipping, for example, a change from isTippingEnabled false to true
                // sends EnableTippingAction for MirivoV2.
                getPaymentManager().dispatch(
                    if (updated.isTippingEnabled)
                        TippingStore.Action.EnableTippingAction(ReaderModel.MirivoV2)
                    else
                        TippingStore.Action.DisableTippingAction(ReaderModel.MirivoV2)
                )
            }

            if (old.isRefundTippingEnabled != updated.isRefundTippingEnabled) {
                // Each branch's analytics call runs before dispatch, because the branch is
                // evaluated to produce the action argument. Turning refund tipping on sends
                // RefreshAction, and turning it off sends ResetAction.
                getPaymentManager().dispatch(
                    if (updated.isRefundTippingEnabled) {
                        sendTippingOn()
                        TippingStore.Action.RefreshAction
                    } else {
                        sendTippingOff()
                        TippingStore.Action.ResetAction
                    }
                )
            }

            // Styles are compared by id rather than by equals. A null new style sends no action,
            // as with SelectStyle when every style is a PercentageMode.
            if (old.activeStyle?.id != updated.activeStyle?.id) {
                val newStyle = updated.activeStyle
                if (newStyle != null) {
                    getPaymentManager().dispatch(
                        TippingStore.Action.SelectSettingsTippingStyleAction(ReaderModel.MirivoV2, newStyle)
                    )
                }
            }
        }

        // The first move to Available can happen only once, so this reports the viewed settings a
        // single time, with the enabled flag taken from the store's config.
        if (old is State.Hidden && updated is State.Available) {
            sendTippingConfig(updated.isTippingEnabled)
        }
    }

    /**
     * Tracks that the tipping settings were viewed, tagged with MirivoV2 and the current enabled
     * flag.
     */
    private fun sendTippingConfig(isTippingEnabled: Boolean) {
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.ViewedTipping(
                isTippingOn = isTippingEnabled,
                readerModel = ReaderModel.MirivoV2
            )
        )
    }

    /**
     * Records refund tipping being turned on for MirivoV2; called only from mutate's refund
     * branch.
     */
    private fun sendTippingOn() {
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.RefundTippingActivated(
                isRefundTippingOn = true,
                readerModel = ReaderModel.MirivoV2
            )
        )
    }

    /**
     * Records refund tipping being turned off for MirivoV2; it is the counterpart of sendTippingOn
     * in the same branch.
     */
    private fun sendTippingOff() {
        CardReaderFeature.getFeature().analytics.track(
            ReaderEvent.RefundTippingActivated(
                isRefundTippingOn = false,
                readerModel = ReaderModel.MirivoV2
            )
        )
    }

}
