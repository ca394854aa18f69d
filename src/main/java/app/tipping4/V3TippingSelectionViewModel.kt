/*
 * Keeps the MirivoV3 tipping settings screen in step with a shared TippingStore. A Start intent
 * subscribes an observer to the store, which turns each store state into a Reset, Hide or
 * ConfigUpdated intent. reduce folds these into the screen State, which is exposed as LiveData.
 * mutate, registered with the state holder, compares an old and a new State and turns the
 * difference into store actions and analytics events.
 */
package app.tipping4

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.livedata.toLiveData
import app.logging3.Logger as Logger2
import app.payment.config.TippingStore
import app.tracking.ReaderEventTracker.ReaderEvent
import cardreader.ui.impl.CardReaderFeature
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import gratuity.GratuityMode
import locator.ServiceKey
import locator.ServiceLocator
import state.observable.MutableState
import state.observable.Observer
import java.util.Currency

/**
 * Drives the tipping settings for the MirivoV3 reader. Reduces intents into State, and mutate
 * turns state transitions into store actions and analytics.
 */
internal class V3TippingSelectionViewModel : ViewModel {

	/**
	 * The holder starts at Initial and is given mutate as its transition callback. Store actions
	 * and analytics therefore live in mutate, while reduce only computes states, apart from the
	 * subscription it makes on Start.
	 */
	private val stateHolder: MutableState<State> = MutableState.create(
		State.Initial, ::mutate
	)
	val state: LiveData<State> = stateHolder.toLiveData()

	private var refundToggleVisible = false

	private val paymentManager: Lazy<TippingStore>

	/**
	 * Resolution is deferred by lazy, and onCleared relies on this to tell whether the store was
	 * ever touched.
	 */
	constructor() : this(lazy { ServiceLocator.resolve(ServiceKey(TippingStore::class.java), null) })

	private constructor(paymentManager: Lazy<TippingStore>) {
		this.paymentManager = paymentManager
	}

	override fun onCleared() {
		// The Lazy is checked first so that clearing does not resolve the store only to detach
		// from it. If the store was never resolved, observe was never called on it either.
		if (paymentManager.isInitialized()) paymentManager.value.state.removeObserver(stateObserver)
		super.onCleared()
	}

	private val stateObserver = object : Observer<TippingStore.State> {
		override fun onChanged(tippingState: TippingStore.State) {
			// A configuration yields Reset or ConfigUpdated, no configuration or offline yields
			// Reset, and any other store state yields Hide. Reset changes the state only from
			// Initial. Hide changes no state at all, since every reduce branch sends it to its
			// else.
			when (tippingState) {
				is TippingStore.State.HasConfigurationState -> {
					// Only the MirivoV3 entry matters here. Null entries are skipped by the safe
					// call. With no matching entry the screen resets.
					val gratuityConfig = tippingState.configuration.gratuityConfigs
						.firstOrNull { it?.readerModel == ReaderModel.MirivoV3 }

					if (gratuityConfig == null) {
						dispatch(Intent2.Reset)
					} else {
						dispatch(
							Intent2.ConfigUpdated(
								gratuityConfig.isAvailable,
								gratuityConfig.isEnabled,
								gratuityConfig.settingStyle,
								gratuityConfig.customPercentages,
								gratuityConfig.availableStyles,
								tippingState.configuration.currency,
								gratuityConfig.maxPercentage,
								isRefundToggleAvailable(gratuityConfig.isRefundAvailable),
								gratuityConfig.isRefundEnabled
							)
						)
					}
				}
				TippingStore.State.NoConfigurationState, TippingStore.State.OfflineState ->
					dispatch(Intent2.Reset)
				else -> dispatch(Intent2.Hide)
			}
		}
	}

	/**
	 * Runs reduce inside the holder's update and logs both states with the intent, so intents that
	 * change nothing are logged too.
	 */
	fun dispatch(intent: Intent2) = stateHolder.update { oldState ->
		val newState = reduce(oldState, intent)
		Logger2.V3TippingSettingsViewModel.debug("State: $oldState -> $newState Intent: $intent")
		return@update newState
	}

	/**
	 * Style and refund changes are acted on only while tipping stays enabled. A switch between the
	 * two configured classes becomes an enable or disable action. The move from Initial into a
	 * configured state is tracked as a view.
	 */
	internal fun mutate(oldState: State, newState: State) {
		if (oldState is State.TippingEnabled && newState is State.TippingEnabled) {
			// Styles are compared by id, so a new style with the same id dispatches nothing.
			if (oldState.selectedStyle.id != newState.selectedStyle.id) {
				paymentManager.value.dispatch(
					TippingStore.Action.SelectSettingsTippingStyleAction(
						ReaderModel.MirivoV3,
						newState.selectedStyle
					)
				)
			}

			// The analytics event is tracked before the store sees the action: RefreshAction when
			// enabling, ResetAction when disabling.
			if (oldState.isRefundEnabled != newState.isRefundEnabled) {
				val action = if (newState.isRefundEnabled) {
					sendRefundEnabled()
					TippingStore.Action.RefreshAction
				} else {
					sendRefundDisabled()
					TippingStore.Action.ResetAction
				}
				paymentManager.value.dispatch(action)
			}
		}

		// In reduce only EnableTipping and DisableTipping change the configured class, since
		// ConfigUpdated copies the current class, so this dispatches only for those two intents.
		if (oldState is State.Configured && newState is State.Configured) {
			if (oldState::class != newState::class) {
				val action = if (newState is State.TippingEnabled) {
					TippingStore.Action.EnableTippingAction(ReaderModel.MirivoV3)
				} else {
					TippingStore.Action.DisableTippingAction(ReaderModel.MirivoV3)
				}
				paymentManager.value.dispatch(action)
			}
		}

		// A move from Empty to a configured state is not tracked, so a screen that first received
		// Reset reports no view event.
		if (oldState is State.Initial && newState is State.Configured) {
			sendTippingToggle(newState is State.TippingEnabled)
		}
	}

	/**
	 * Every branch returns oldState for intents it does not handle, so such an intent leaves the
	 * screen as it is.
	 */
	fun reduce(oldState: State, intent: Intent2): State {
		fun withConfig(data: Intent2.ConfigUpdated): State {
			// An unavailable config empties the screen whatever its other fields say. Otherwise
			// isEnabled picks the class and every field is copied across.
			if (!data.isAvailable) {
				return State.Empty
			}

			return if (data.isEnabled) {
				State.TippingEnabled(
					availableStyles = data.availableStyles,
					selectedStyle = data.selectedStyle,
					customPercentages = data.customPercentages,
					currency = data.currency,
					maxPercentage = data.maxPercentage,
					isRefundAvailable = data.isRefundAvailable,
					isRefundEnabled = data.isRefundEnabled
				)
			} else {
				State.TippingDisabled(
					availableStyles = data.availableStyles,
					selectedStyle = data.selectedStyle,
					customPercentages = data.customPercentages,
					currency = data.currency,
					maxPercentage = data.maxPercentage,
					isRefundAvailable = data.isRefundAvailable,
					isRefundEnabled = data.isRefundEnabled
				)
			}
		}

		return when (oldState) {
			is State.Initial -> {
				when (intent) {
					is Intent2.Start -> {
						// Start keeps the state at Initial. The subscription made here is what
						// later delivers ConfigUpdated or Reset, so the store cannot move the
						// screen before Start.
						refundToggleVisible = intent.shouldShowRefundToggle
						paymentManager.value.state.observe(stateObserver)
						oldState
					}
					is Intent2.ConfigUpdated -> withConfig(intent)
					Intent2.Reset -> State.Empty
					else -> oldState
				}
			}
			is State.Empty -> {
				when (intent) {
					is Intent2.ConfigUpdated -> withConfig(intent)
					else -> oldState
				}
			}
			is State.TippingDisabled -> {
				// Once configured, a ConfigUpdated only replaces availableStyles. For example,
				// TippingDisabled with styles [A] plus ConfigUpdated(isEnabled = true,
				// availableStyles = [A, B]) stays TippingDisabled with styles [A, B].
				when (intent) {
					// Toggling copies all seven fields unchanged, so style and refund choices
					// survive a disable and enable round trip.
					Intent2.EnableTipping -> State.TippingEnabled(
						availableStyles = oldState.availableStyles,
						selectedStyle = oldState.selectedStyle,
						customPercentages = oldState.customPercentages,
						currency = oldState.currency,
						maxPercentage = oldState.maxPercentage,
						isRefundAvailable = oldState.isRefundAvailable,
						isRefundEnabled = oldState.isRefundEnabled
					)
					is Intent2.ConfigUpdated -> oldState.copy(availableStyles = intent.availableStyles)
					else -> oldState
				}
			}
			is State.TippingEnabled -> {
				when (intent) {
					Intent2.DisableTipping -> State.TippingDisabled(
						availableStyles = oldState.availableStyles,
						selectedStyle = oldState.selectedStyle,
						customPercentages = oldState.customPercentages,
						currency = oldState.currency,
						maxPercentage = oldState.maxPercentage,
						isRefundAvailable = oldState.isRefundAvailable,
						isRefundEnabled = oldState.isRefundEnabled
					)
					is Intent2.ConfigUpdated -> oldState.copy(availableStyles = intent.availableStyles)
					// The return exits reduce itself, so with no non-percentage style the screen
					// falls to Empty. Styles [PercentageMode, F] select F, while [PercentageMode]
					// alone gives Empty.
					Intent2.SelectPresetStyle -> {
						val preset = oldState.availableStyles.firstOrNull {
							it !is GratuityMode.PercentageMode
						} ?: return State.Empty
						oldState.copy(selectedStyle = preset)
					}
					// An already selected PercentageMode is kept. Otherwise, saved
					// customPercentages such as [10, 15, 20] are wrapped in a new PercentageMode
					// that takes its value from the available percentage style. With none saved,
					// that style is used as is.
					Intent2.SelectCustomStyle -> {
						val config = oldState.availableStyles.firstOrNull { it is GratuityMode.PercentageMode }
							?: return State.Empty
						if (oldState.selectedStyle is GratuityMode.PercentageMode) {
							oldState
						} else if (oldState.customPercentages != null) {
							oldState.copy(
								selectedStyle = GratuityMode.PercentageMode(
									percentages = oldState.customPercentages,
									value = config.value
								)
							)
						} else {
							oldState.copy(
								selectedStyle = config
							)
						}
					}
					Intent2.EnableRefund -> oldState.copy(isRefundEnabled = true)
					Intent2.DisableRefund -> oldState.copy(isRefundEnabled = false)
					else -> oldState
				}
			}
		}
	}

	/**
	 * The store observer sends Reset, Hide and ConfigUpdated. The rest arrive only through the
	 * public dispatch.
	 */
	sealed class Intent2 {
		object Reset : Intent2()

		data class Start(val shouldShowRefundToggle: Boolean) : Intent2()

		/**
		 * Built from the MirivoV3 gratuity entry, with its settingStyle passed as selectedStyle.
		 */
		data class ConfigUpdated(
			val isAvailable: Boolean,
			val isEnabled: Boolean,
			val selectedStyle: GratuityMode,
			val customPercentages: List<Int>?,
			val availableStyles: List<GratuityMode>,
			val currency: Currency,
			val maxPercentage: Int,
			val isRefundAvailable: Boolean,
			val isRefundEnabled: Boolean
		) : Intent2()

		object Hide : Intent2()

		object EnableTipping : Intent2()

		object DisableTipping : Intent2()

		object SelectPresetStyle : Intent2()

		object SelectCustomStyle : Intent2()

		object EnableRefund : Intent2()

		object DisableRefund : Intent2()
	}

	sealed class State {
		object Initial : State()

		object Empty : State()

		/**
		 * Marks the two data classes that hold a configuration. mutate compares their concrete
		 * classes to detect tipping being switched on or off.
		 */
		interface Configured

		data class TippingDisabled(
			val availableStyles: List<GratuityMode>,
			val selectedStyle: GratuityMode,
			val customPercentages: List<Int>?,
			val currency: Currency,
			val maxPercentage: Int,
			val isRefundAvailable: Boolean,
			val isRefundEnabled: Boolean
		) : State(), Configured

		data class TippingEnabled(
			val availableStyles: List<GratuityMode>,
			val selectedStyle: GratuityMode,
			val customPercentages: List<Int>?,
			val currency: Currency,
			val maxPercentage: Int,
			val isRefundAvailable: Boolean,
			val isRefundEnabled: Boolean
		) : State(), Configured

		/**
		 * True for TippingDisabled and TippingEnabled, the two State classes implementing
		 * Configured.
		 */
		val isConfigured: Boolean
			get() = this is Configured
	}

	/**
	 * Called only from mutate, on leaving Initial for a configured state.
	 */
	private fun sendTippingToggle(isTippingEnabled: Boolean) {
		CardReaderFeature.getFeature().analytics.track(
			ReaderEvent.ViewedTipping(
				isTippingOn = isTippingEnabled,
				readerModel = ReaderModel.MirivoV3
			)
		)
	}

	/**
	 * Both refund events come only from mutate, when isRefundEnabled flips while tipping stays
	 * enabled.
	 */
	private fun sendRefundEnabled() {
		CardReaderFeature.getFeature().analytics.track(
			ReaderEvent.RefundTippingActivated(
				isRefundTippingOn = true,
				readerModel = ReaderModel.MirivoV3
			)
		)
	}

	private fun sendRefundDisabled() {
		CardReaderFeature.getFeature().analytics.track(
			ReaderEvent.RefundTippingActivated(
				isRefundTippingOn = false,
				readerModel = ReaderModel.MirivoV3
			)
		)
	}

	// Refund tipping is always reported as unavailable, whatever the configuration says.
	private fun isRefundToggleAvailable(isRefundAvailable: Boolean): Boolean {
		return false
	}
}
