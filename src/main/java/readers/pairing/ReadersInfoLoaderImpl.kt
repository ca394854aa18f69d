/*
 * Tracks which card readers are known and whether a reader connection is possible, as one state
 * machine driven by actions. Callers send Start, Stop and Forget through dispatch, which posts
 * onto the events loop, while the readers manager and the Bluetooth controller feed availability
 * actions through two observers. Each action is folded into the current state by reduce, which
 * picks a reducer for that state. mutate, handed to the state store, compares an old and next
 * state to attach or detach those observers and to ask the readers manager to forget a reader.
 * Failed absorbs every action, so once reached the loader stays there.
 */
package readers.pairing

import cardreader.BluetoothController
import app.logging3.Logger as Log
import readers.ReadersManager
import readers.pairing.ReadersInfoLoader.ReadersInfoLoaderAction
import readers.pairing.ReadersInfoLoader.ReadersInfoLoaderError
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop

/**
 * The logger is created lazily on first use and shared by every instance of the loader.
 */
private val Log.Companion.readersInfoLoader: Log by lazy { Log.create("ReadersInfoLoader") }

/**
 * The controller may be null; then no Bluetooth status is observed, and leaving BluetoothDisabled
 * needs a ReaderConnectionAvailable action sent through dispatch.
 */
class ReadersInfoLoaderImpl(
  private val eventsLoop: EventsLoop,
  private val readersManager: ReadersManager,
  private val readerConnectionAvailabilityChecker: BluetoothController?,
  initialState: ReadersInfoLoader.ReadersInfoLoaderState = ReadersInfoLoader.ReadersInfoLoaderState.Initial
) : ReadersInfoLoader {
  /**
   * Translates readers manager states into availability actions; the paused, initial and loading
   * manager states all show up as Loading. It reduces at once rather than posting through
   * dispatch; mutate passes the events loop when it registers this observer.
   */
  private val readersListener: Observer<ReadersManager.ManagerState> = object : Observer<ReadersManager.ManagerState> {
    override fun onChanged(state: ReadersManager.ManagerState) {
      when (state) {
        is ReadersManager.ManagerState.NoUserProfileState -> dispatchAvailabilityInternal(ReadersInfoLoaderAction.Availability.NoUserConfig)
        is ReadersManager.ManagerState.PausedState -> dispatchAvailabilityInternal(ReadersInfoLoaderAction.Availability.Loading)
        is ReadersManager.ManagerState.LoadingState -> dispatchAvailabilityInternal(ReadersInfoLoaderAction.Availability.Loading)
        is ReadersManager.ManagerState.InitialState -> dispatchAvailabilityInternal(ReadersInfoLoaderAction.Availability.Loading)
        is ReadersManager.ManagerState.EmptyState -> dispatchAvailabilityInternal(ReadersInfoLoaderAction.Availability.Empty)
        is ReadersManager.ManagerState.HasReadersState -> {
          dispatchAvailabilityInternal(ReadersInfoLoaderAction.Availability.Readers(state.readers))
        }
      }
    }
  }

  /**
   * Unlike the readers listener, this one goes through dispatch, so each status change is posted
   * to the events loop again before it is reduced.
   */
  private val connectionListener: Observer<BluetoothController.BluetoothStatus> =
    object : Observer<BluetoothController.BluetoothStatus> {
      override fun onChanged(status: BluetoothController.BluetoothStatus) {
        when (status) {
          is BluetoothController.BluetoothStatus.Available -> {
            dispatch(ReadersInfoLoaderAction.Availability.ReaderConnectionAvailable)
          }
          is BluetoothController.BluetoothStatus.BluetoothDisabled -> {
            dispatch(ReadersInfoLoaderAction.Availability.BluetoothDisabled)
          }
        }
      }
    }

  /**
   * True for every state that listens to the Bluetooth controller. mutate evaluates it for both
   * the old and the new state, so only a switch between false and true adds or removes the
   * observer. Initial and Failed never listen.
   */
  private fun needsConnectionAvailability(state: ReadersInfoLoader.ReadersInfoLoaderState): Boolean = when (state) {
    is ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled -> true
    is ReadersInfoLoader.ReadersInfoLoaderState.Loading -> true
    is ReadersInfoLoader.ReadersInfoLoaderState.Empty -> true
    is ReadersInfoLoader.ReadersInfoLoaderState.Readers -> true
    is ReadersInfoLoader.ReadersInfoLoaderState.Forgetting -> true
    is ReadersInfoLoader.ReadersInfoLoaderState.Failed -> false
    is ReadersInfoLoader.ReadersInfoLoaderState.Initial -> false
  }

  /**
   * Same as the connection check except for BluetoothDisabled: while Bluetooth is off the readers
   * manager observer is removed, and it is added again when ReaderConnectionAvailable moves the
   * state to Loading.
   */
  private fun needsReadersManager(state: ReadersInfoLoader.ReadersInfoLoaderState): Boolean = when (state) {
    is ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled -> false
    is ReadersInfoLoader.ReadersInfoLoaderState.Loading -> true
    is ReadersInfoLoader.ReadersInfoLoaderState.Empty -> true
    is ReadersInfoLoader.ReadersInfoLoaderState.Readers -> true
    is ReadersInfoLoader.ReadersInfoLoaderState.Forgetting -> true
    is ReadersInfoLoader.ReadersInfoLoaderState.Failed -> false
    is ReadersInfoLoader.ReadersInfoLoaderState.Initial -> false
  }

  /**
   * Declared after both listeners so they are already set when mutate can first run; Kotlin
   * initialises properties in declaration order.
   */
  private val stateStore =
    MutableState.create<ReadersInfoLoader.ReadersInfoLoaderState>(initialState, this::mutate)

  override val state: MutableState<ReadersInfoLoader.ReadersInfoLoaderState>
    get() = stateStore

  /**
   * Public entry for Start, Stop, Forget and availability actions; the reduction is posted to the
   * events loop rather than run in the caller.
   */
  override fun dispatch(action: ReadersInfoLoaderAction) {
    eventsLoop.post {
      dispatchAvailabilityInternal(action)
    }
  }

  /**
   * Computes the next state from the current one inside the store's update and logs each
   * transition. An InvalidActionException from reduce is an AssertionError, so handlers that catch
   * Exception will not stop it.
   */
  private fun dispatchAvailabilityInternal(action: ReadersInfoLoaderAction) {
    state.update { current ->
      val next = reduce(current, action)
      Log.readersInfoLoader.d("State: $current -> $next. Action: $action")
      next
    }
  }

  /**
   * Handles BluetoothDisabled: only Stop, a repeated BluetoothDisabled and
   * ReaderConnectionAvailable are accepted. The last goes to Loading, which makes mutate subscribe
   * to the readers manager again. Any other action, such as Start, Forget or an availability from
   * the readers manager, throws.
   */
  private fun reduceIdle(
    current: ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled,
    action: ReadersInfoLoaderAction
  ): ReadersInfoLoader.ReadersInfoLoaderState = when (action) {
    is ReadersInfoLoaderAction.Stop -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.Cancelled)
    }
    is ReadersInfoLoaderAction.Availability.ReaderConnectionAvailable -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Loading
    }
    is ReadersInfoLoaderAction.Availability.BluetoothDisabled -> {
      current
    }
    else -> {
      throw InvalidActionException(current, action)
    }
  }

  /**
   * Handles Empty. Start and Forget throw. A second Empty or ReaderConnectionAvailable keeps the
   * same state, and every other availability moves to the matching state, with NoUserConfig ending
   * in Failed with NotAuthenticated.
   */
  private fun reduceNotAuthenticated(
    current: ReadersInfoLoader.ReadersInfoLoaderState.Empty,
    action: ReadersInfoLoaderAction
  ): ReadersInfoLoader.ReadersInfoLoaderState = when (action) {
    is ReadersInfoLoaderAction.Stop -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.Cancelled)
    }
    is ReadersInfoLoaderAction.Availability.Empty -> {
      current
    }
    is ReadersInfoLoaderAction.Availability.NoUserConfig -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.NotAuthenticated)
    }
    is ReadersInfoLoaderAction.Availability.Loading -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Loading
    }
    is ReadersInfoLoaderAction.Availability.Readers -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Readers(action.readers)
    }
    is ReadersInfoLoaderAction.Availability.ReaderConnectionAvailable -> {
      current
    }
    is ReadersInfoLoaderAction.Availability.BluetoothDisabled -> {
      ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled
    }
    else -> {
      throw InvalidActionException(current, action)
    }
  }

  /**
   * Failed is terminal: every action, Start included, returns the same state. Because Failed needs
   * neither source, mutate removes both observers when a state that had them moves here.
   */
  private fun reduceCancelled(
    current: ReadersInfoLoader.ReadersInfoLoaderState.Failed,
    action: ReadersInfoLoaderAction
  ): ReadersInfoLoader.ReadersInfoLoaderState = current

  /**
   * Handles Forgetting, which is entered only after a Forget in Readers. The manager's next report
   * ends it: Readers with the new list, Empty, Loading or a failure. A further Forget or Start
   * throws.
   */
  private fun reduceAuthenticated(
    current: ReadersInfoLoader.ReadersInfoLoaderState.Forgetting,
    action: ReadersInfoLoaderAction
  ): ReadersInfoLoader.ReadersInfoLoaderState = when (action) {
    is ReadersInfoLoaderAction.Stop -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.Cancelled)
    }
    is ReadersInfoLoaderAction.Availability.Empty -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Empty
    }
    is ReadersInfoLoaderAction.Availability.NoUserConfig -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.NotAuthenticated)
    }
    is ReadersInfoLoaderAction.Availability.Loading -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Loading
    }
    is ReadersInfoLoaderAction.Availability.Readers -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Readers(action.readers)
    }
    is ReadersInfoLoaderAction.Availability.ReaderConnectionAvailable -> {
      current
    }
    is ReadersInfoLoaderAction.Availability.BluetoothDisabled -> {
      ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled
    }
    else -> {
      throw InvalidActionException(current, action)
    }
  }

  /**
   * Handles Initial: Start goes to Loading, where both needs checks turn true, so mutate starts
   * observing the readers manager and, when present, the Bluetooth controller. Stop cancels, and
   * anything else throws.
   */
  private fun reduceLoading(
    current: ReadersInfoLoader.ReadersInfoLoaderState.Initial,
    action: ReadersInfoLoaderAction
  ): ReadersInfoLoader.ReadersInfoLoaderState = when (action) {
    is ReadersInfoLoaderAction.Start -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Loading
    }
    is ReadersInfoLoaderAction.Stop -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.Cancelled)
    }
    else -> {
      throw InvalidActionException(current, action)
    }
  }

  /**
   * Handles Loading: a repeated Loading or ReaderConnectionAvailable keeps the state, other
   * availability actions replace it, and Forget throws.
   */
  private fun reduceReady(
    current: ReadersInfoLoader.ReadersInfoLoaderState.Loading,
    action: ReadersInfoLoaderAction
  ): ReadersInfoLoader.ReadersInfoLoaderState = when (action) {
    is ReadersInfoLoaderAction.Stop -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.Cancelled)
    }
    is ReadersInfoLoaderAction.Availability.Empty -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Empty
    }
    is ReadersInfoLoaderAction.Availability.NoUserConfig -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.NotAuthenticated)
    }
    is ReadersInfoLoaderAction.Availability.Loading -> {
      current
    }
    is ReadersInfoLoaderAction.Availability.Readers -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Readers(action.readers)
    }
    is ReadersInfoLoaderAction.Availability.ReaderConnectionAvailable -> {
      current
    }
    is ReadersInfoLoaderAction.Availability.BluetoothDisabled -> {
      ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled
    }
    else -> {
      throw InvalidActionException(current, action)
    }
  }

  /**
   * Handles Readers, the only state that accepts Forget. A fresh Readers action replaces the list
   * outright rather than merging it.
   */
  private fun reduceReaderFound(
    current: ReadersInfoLoader.ReadersInfoLoaderState.Readers,
    action: ReadersInfoLoaderAction
  ): ReadersInfoLoader.ReadersInfoLoaderState = when (action) {
    is ReadersInfoLoaderAction.Stop -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.Cancelled)
    }
    is ReadersInfoLoaderAction.Forget -> {
      // Forget proceeds only for a tag in the current list. For readers tagged A and B, Forget(C)
      // returns the state unchanged and nothing reaches the readers manager.
      if (current.readers.any { it.tag == action.tag }) {
        ReadersInfoLoader.ReadersInfoLoaderState.Forgetting(action.tag, current.readers)
      } else {
        current
      }
    }
    is ReadersInfoLoaderAction.Availability.Empty -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Empty
    }
    is ReadersInfoLoaderAction.Availability.NoUserConfig -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Failed(ReadersInfoLoaderError.NotAuthenticated)
    }
    is ReadersInfoLoaderAction.Availability.Loading -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Loading
    }
    is ReadersInfoLoaderAction.Availability.Readers -> {
      ReadersInfoLoader.ReadersInfoLoaderState.Readers(action.readers)
    }
    is ReadersInfoLoaderAction.Availability.ReaderConnectionAvailable -> {
      current
    }
    is ReadersInfoLoaderAction.Availability.BluetoothDisabled -> {
      ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled
    }
    else -> {
      throw InvalidActionException(current, action)
    }
  }

  /**
   * The when has no else branch, so a new state subtype must get a branch here and in both needs
   * checks before the code compiles.
   */
  private fun reduce(
    current: ReadersInfoLoader.ReadersInfoLoaderState,
    action: ReadersInfoLoaderAction
  ): ReadersInfoLoader.ReadersInfoLoaderState = when (current) {
    is ReadersInfoLoader.ReadersInfoLoaderState.Initial -> {
      reduceLoading(current, action)
    }
    is ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled -> {
      reduceIdle(current, action)
    }
    is ReadersInfoLoader.ReadersInfoLoaderState.Loading -> {
      reduceReady(current, action)
    }
    is ReadersInfoLoader.ReadersInfoLoaderState.Failed -> {
      reduceCancelled(current, action)
    }
    is ReadersInfoLoader.ReadersInfoLoaderState.Empty -> {
      reduceNotAuthenticated(current, action)
    }
    is ReadersInfoLoader.ReadersInfoLoaderState.Readers -> {
      reduceReaderFound(current, action)
    }
    is ReadersInfoLoader.ReadersInfoLoaderState.Forgetting -> {
      reduceAuthenticated(current, action)
    }
  }

  /**
   * Each source is observed only while the state needs it. Its observer is added when the check
   * goes from false to true and removed when it goes from true to false.
   */
  internal fun mutate(old: ReadersInfoLoader.ReadersInfoLoaderState, next: ReadersInfoLoader.ReadersInfoLoaderState) {
    if (!needsReadersManager(old) && needsReadersManager(next)) {
      readersManager.state.observe(readersListener, eventsLoop)
    }
    // Example: Loading to BluetoothDisabled turns this check from true to false and removes the
    // readers listener. The Bluetooth listener stays, because both states need connection
    // availability.
    if (needsReadersManager(old) && !needsReadersManager(next)) {
      readersManager.state.removeObserver(readersListener)
    }
    // With a null controller both Bluetooth checks are skipped.
    if (readerConnectionAvailabilityChecker != null) {
      if (!needsConnectionAvailability(old) && needsConnectionAvailability(next)) {
        readerConnectionAvailabilityChecker.state.observe(connectionListener, eventsLoop)
      }
      if (needsConnectionAvailability(old) && !needsConnectionAvailability(next)) {
        readerConnectionAvailabilityChecker.state.removeObserver(connectionListener)
      }
    }
    // Only the Readers-to-Forgetting edge sends the request, and reduce returns Forgetting from no
    // other state. Forgetting keeps both sources observed, so the manager's next state reaches the
    // Forgetting reducer.
    if (old is ReadersInfoLoader.ReadersInfoLoaderState.Readers &&
      next is ReadersInfoLoader.ReadersInfoLoaderState.Forgetting
    ) {
      readersManager.dispatch(ReadersManager.ManagerAction.ForgetAction(next.tag))
    }
  }

  /**
   * Thrown by a reducer for an action its state does not accept. The message names both the action
   * and the state.
   */
  class InvalidActionException(
    current: ReadersInfoLoader.ReadersInfoLoaderState,
    action: ReadersInfoLoaderAction
  ) : AssertionError("Invalid action $action in state $current")
}
