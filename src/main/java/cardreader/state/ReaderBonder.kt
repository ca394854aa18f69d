/*
 * Drives pairing with one Bluetooth card reader as a reducer-style state machine and exposes a
 * coarser public BondingState. Every input, whether a caller's dispatch, the bond result or a
 * reader event, becomes a BonderAction that postAction reduces inside bonderState.update;
 * scheduleAction first queues it on eventsLoop. Side effects live in mutate, registered with
 * bonderState, which compares the previous and next state and acts only on entering or leaving a
 * state. The normal path runs Initial, Bonding, Connecting, FetchingInfo, Done. StopAction or a
 * failure leads to Failed, and Done and Failed keep themselves for any later action.
 */
package cardreader.state

import bluetooth.BluetoothManager2
import bluetooth.BondResult
import bluetooth.ScanSession
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderEvent
import app.logging3.Logger
import readers.ClearErrorAction
import readers.ReadersManager
import readers.RetryAction
import state.observable.MutableState
import state.observable.Observer
import readers.pairing.BondingController
import readers.readers
import ui.EventsLoop
import ui.ThreadFactories
import java.util.concurrent.TimeUnit

internal class ReaderBonder(
	private val bluetooth : BluetoothManager2,
	private val manager : ReadersManager,
	private val eventsLoop: EventsLoop,
	initialState: BonderState,
	private val monitoredThreads: ThreadFactories
) : BondingController {

	/**
	 * Starts in InitialState for the given peripheral and name, reduces on EventsLoop.readers and
	 * takes the bonding thread from ThreadFactories.
	 */
	constructor(
		bluetooth: BluetoothManager2,
		peripheral: ScanSession,
		name: String,
		manager: ReadersManager
	) : this(
		bluetooth,
		manager,
		EventsLoop.readers,
		BonderState.InitialState(peripheral, name),
		ThreadFactories
	)

	/**
	 * Written only by mutate, through toPublicState. Its starting IdleState matches what
	 * toPublicState gives for InitialState.
	 */
	override val state: MutableState<BondingController.BondingState> =
		MutableState.create(BondingController.BondingState.IdleState)

	/**
	 * Maps reader events to actions. Unknown means the link is up, NotConfigured carries the
	 * reader's info, and Invalid or Disconnected fail the connection; other events are dropped. It
	 * is observed on eventsLoop and calls postAction directly.
	 */
	private val readerListener = object : Observer<ReaderEvent> {
		override fun onChanged(state: ReaderEvent) = when (state) {
			is CardReaderState.StateBase.Unknown ->
				postAction(BonderAction.ConnectedAction)

			is CardReaderState.StateBase.NotConfigured ->
				postAction(BonderAction.ReaderInfoAction(state.info))

			is CardReaderState.StateBase.Invalid,
			is CardReaderState.StateBase.Disconnected ->
				postAction(BonderAction.ConnectionFailedAction)

			else -> {}
		}
	}

	/**
	 * Each change runs mutate, so side effects happen once per transition and never inside reduce.
	 */
	private val bonderState = MutableState.create(initialState, ::mutate)

	/**
	 * Thrown by the reducers for any action a state does not accept, for example ConnectedAction
	 * while still Bonding. Being an AssertionError, it is an Error, not an Exception.
	 */
	internal class InvalidTransitionException(
		current: BonderState,
		action: BonderAction,
	) : AssertionError("Action $action is not supported in state $current")

	internal sealed class BonderState {
		class InitialState(val peripheral: ScanSession, val name: String) :
			BonderState() {
			override fun toString(): String = "Initial(${peripheral.address})"
		}

		class BondingState(val peripheral: ScanSession, val name: String) :
			BonderState() {
			override fun toString(): String = "Bonding(${peripheral.address})"
		}

		internal class ConnectingState(val tag: String, override val reader: CardReaderState) :
			BonderState(), ReaderHolder {
			override fun toString(): String = "Connecting($tag)"
		}

		internal class FetchingInfoState(val tag: String, override val reader: CardReaderState) :
			BonderState(), ReaderHolder {
			override fun toString(): String = "FetchingInfo($tag)"
		}

		// reader is the CardReaderState carried over from FetchingInfoState, held as a
		// CommandHandler for SaveAction.
		internal class DoneState(val tag: String, val reader: CommandHandler, val info: CardReaderInfo) :
			BonderState() {
			override fun toString(): String = "Done($tag)"
		}

		internal class FailedState(val error: BondingController.BondingError) :
			BonderState() {
			override fun toString(): String = "Failed($error)"
		}
	}

	/**
	 * Marks the states that hold a subscribed reader, so mutate can unsubscribe with a single type
	 * check.
	 */
	internal interface ReaderHolder {
		val reader: CardReaderState
	}

	internal sealed class BonderAction {
		class ReaderAction(val action: BondingController.BondingAction) : BonderAction() {
			override fun toString(): String = "ReaderAction[$action]"
		}

		class BondingResultAction(val result: BondResult) : BonderAction() {
			override fun toString(): String = "BondingResult[$result]"
		}

		object ConnectedAction : BonderAction() {
			override fun toString(): String = "Connected"
		}

		class ReaderInfoAction(val info: CardReaderInfo) : BonderAction() {
			override fun toString(): String = "ReaderInfo[${info.name}]"
		}

		object ConnectionFailedAction : BonderAction() {
			override fun toString(): String = "ConnectionFailed"
		}
	}

	/**
	 * Reduces synchronously and logs each transition. reduce throws InvalidTransitionException for
	 * any action the current state rejects.
	 */
	private fun postAction(action: BonderAction) {
		bonderState.update {
			reduce(it, action).also { newState ->
				Logger.MirivoV1Bonder.log("State: $it -> $newState. Action: $action")
			}
		}
	}

	/**
	 * Defers reduction to eventsLoop, so dispatch callers and the bonding thread never reduce on
	 * their own thread.
	 */
	private fun scheduleAction(action: BonderAction) {
		eventsLoop.post {
			postAction(action)
		}
	}

	override fun dispatch(action: BondingController.BondingAction) {
		scheduleAction(BonderAction.ReaderAction(action))
	}

	private fun startBonding(peripheral: ScanSession) {
		// Blocks for up to 15 seconds, which is why it runs on its own thread. Its result is then
		// queued on eventsLoop and reduced there.
		val result =
			bluetooth.bond(peripheral, 15L, TimeUnit.SECONDS)
		scheduleAction(BonderAction.BondingResultAction(result))
	}

	/**
	 * Only StartAction, which leads to Bonding, and StopAction, which leads to Failed(Cancelled),
	 * are accepted; anything else throws.
	 */
	private fun reduceInitial(
		current: BonderState.InitialState,
		action: BonderAction
	): BonderState = when (action) {
		is BonderAction.ReaderAction -> when (action.action) {
			is BondingController.BondingAction.StartAction -> {
				BonderState.BondingState(
					current.peripheral,
					current.name
				)
			}
			is BondingController.BondingAction.StopAction -> BonderState.FailedState(
				BondingController.BondingError.Cancelled
			)
			else -> throw InvalidTransitionException(current, action)
		}

		else -> throw InvalidTransitionException(current, action)
	}

	private fun reduceBonding(
		current: BonderState.BondingState,
		action: BonderAction
	): BonderState = when (action) {
		is BonderAction.ReaderAction -> when (action.action) {
			is BondingController.BondingAction.StopAction -> BonderState.FailedState(
				BondingController.BondingError.Cancelled
			)
			else -> throw InvalidTransitionException(current, action)
		}

		is BonderAction.BondingResultAction -> if (action.result != BondResult.Failed) {
			// Every result except BondResult.Failed counts as success. The new reader is tagged
			// with the peripheral's address, and mutate then subscribes to it and retries.
			BonderState.ConnectingState(
				current.peripheral.address,
				BluetoothCardReader(current.peripheral, current.name)
			)
		} else {
			BonderState.FailedState(BondingController.BondingError.Failed)
		}

		else -> throw InvalidTransitionException(current, action)
	}

	/**
	 * ConnectedAction moves into FetchingInfo with the same tag and reader; ConnectionFailedAction
	 * becomes TransportError.
	 */
	private fun reduceConnecting(
		current: BonderState.ConnectingState,
		action: BonderAction
	): BonderState = when (action) {
		is BonderAction.ReaderAction -> when (action.action) {
			is BondingController.BondingAction.StopAction -> BonderState.FailedState(
				BondingController.BondingError.Cancelled
			)
			else -> throw InvalidTransitionException(current, action)
		}

		is BonderAction.ConnectedAction -> BonderState.FetchingInfoState(
			current.tag,
			current.reader
		)

		is BonderAction.ConnectionFailedAction ->
			BonderState.FailedState(BondingController.BondingError.TransportError)

		else -> throw InvalidTransitionException(current, action)
	}

	private fun reduceFetchingInfo(
		current: BonderState.FetchingInfoState,
		action: BonderAction
	): BonderState = when (action) {
		is BonderAction.ReaderAction -> when (action.action) {
			is BondingController.BondingAction.StopAction -> BonderState.FailedState(
				BondingController.BondingError.Cancelled
			)
			else -> throw InvalidTransitionException(current, action)
		}

		is BonderAction.ReaderInfoAction ->
			BonderState.DoneState(
				current.tag,
				current.reader,
				action.info
			)

		is BonderAction.ConnectionFailedAction -> BonderState.FailedState(BondingController.BondingError.TransportError)

		else -> throw InvalidTransitionException(current, action)
	}

	/**
	 * Terminal: returns current for every action, so late events never throw. Because current and
	 * next are the same type, none of mutate's entry checks fire.
	 */
	private fun reduceDone(
		current: BonderState.DoneState,
		action: BonderAction
	): BonderState = current

	/**
	 * Terminal like reduceDone: every action leaves the failure unchanged.
	 */
	private fun reduceFailed(
		current: BonderState.FailedState,
		action: BonderAction
	): BonderState = current

	internal fun reduce(current: BonderState, action: BonderAction): BonderState =
		when (current) {
			is BonderState.InitialState -> reduceInitial(current, action)
			is BonderState.BondingState -> reduceBonding(current, action)
			is BonderState.ConnectingState -> reduceConnecting(current, action)
			is BonderState.FetchingInfoState -> reduceFetchingInfo(current, action)
			is BonderState.DoneState -> reduceDone(current, action)
			is BonderState.FailedState -> reduceFailed(current, action)
		}

	/**
	 * Folds Bonding, Connecting and FetchingInfo into ConnectedState, so observers cannot tell
	 * them apart; only Done and Failed carry data.
	 */
	private fun toPublicState(current: BonderState): BondingController.BondingState =
		when (current) {
			is BonderState.InitialState -> BondingController.BondingState.IdleState
			is BonderState.BondingState -> BondingController.BondingState.ConnectedState
			is BonderState.ConnectingState -> BondingController.BondingState.ConnectedState
			is BonderState.FetchingInfoState -> BondingController.BondingState.ConnectedState
			is BonderState.DoneState -> BondingController.BondingState.DoneState(current.tag, current.info)
			is BonderState.FailedState -> BondingController.BondingState.FailedState(current.error)
		}

	internal fun mutate(current: BonderState, next: BonderState) {
		if (current !is BonderState.BondingState && next is BonderState.BondingState) {
			// bond blocks for up to 15 seconds, so it runs on its own monitored thread, named
			// after the peripheral's address.
			monitoredThreads.newThread("reader-bonder-${next.peripheral.address}") {
				startBonding(next.peripheral)
			}.start()
		}

		if (current !is BonderState.ConnectingState && next is BonderState.ConnectingState) {
			// Subscribing before RetryAction lets readerListener see the events that follow it.
			next.reader.state.observe(readerListener, eventsLoop)
			next.reader.handle(RetryAction)
		}

		if (current !is BonderState.FetchingInfoState && next is BonderState.FetchingInfoState) {
			// Sent once on entering FetchingInfo, to the reader carried over from Connecting.
			next.reader.handle(ClearErrorAction)
		}

		if (current !is BonderState.DoneState && next is BonderState.DoneState) {
			// Done never changes afterwards, so the manager receives the reader exactly once.
			manager.dispatch(ReadersManager.ManagerAction.SaveAction(next.tag, next.info, next.reader))
		}

		// A move from Connecting to FetchingInfo keeps the subscription, because both hold the
		// reader; a move to Done or Failed drops it.
		if (current is ReaderHolder && next !is ReaderHolder) {
			current.reader.state.removeObserver(readerListener)
		}

		// The public state changes last, after this transition's side effects have started.
		state.update {
			toPublicState(next)
		}
	}
}
