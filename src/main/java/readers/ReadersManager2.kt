/*
 * Keeps the paired card readers of the signed-in user as a state machine. Each action goes through
 * dispatch onto the events loop, where reduce picks a per-state reducer that returns the next
 * ManagerState and has no side effects of its own. mutate, given to MutableState as its callback,
 * does the side effects. It queues a restore of stored readers on entering LoadingState, diffs old
 * and new reader lists to save or mark tags in ReaderStore, attaches or detaches stateObserver on
 * each ReaderSession and tells every ReaderListener. Reader and user config changes come back in
 * as actions through the two observers.
 */
package readers

import app.cardreader.feedback.PaymentFeedback
import app.logging3.Logger as Logger2
import app.storage.ReaderStore
import asn1.CardReaderState
import asn1.CardReaderState.DisconnectedState
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderListener
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import ui.EventsLoop
import readers.ReadersManager.ManagerAction
import readers.ReadersManager.ManagerAction.ForgetAction
import readers.ReadersManager.ManagerAction.ProfileStateChangedAction
import readers.ReadersManager.ManagerAction.ReaderStateChangedAction
import readers.ReadersManager.ManagerAction.RestoreReadersAction
import readers.ReadersManager.ManagerAction.SaveAction
import readers.ReadersManager.ManagerAction.StartAction
import readers.ReadersManager.ManagerAction.StopAction
import readers.ReadersManager.ManagerState as State
import readers.ReadersManager.ManagerState.EmptyState
import readers.ReadersManager.ManagerState.HasReadersState
import readers.ReadersManager.ManagerState.InitialState
import readers.ReadersManager.ManagerState.LoadingState
import readers.ReadersManager.ManagerState.NoUserProfileState
import readers.ReadersManager.ManagerState.PausedState
import readers.pairing.V3ReaderBetaFlagManager
import readers.pairing.ReaderPairingFactory
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer

/**
 * Readers are persisted through readersStorage, while readersFactory and readerObserversFactory
 * build the CommandHandler and ReaderSession for a tag and its info.
 */
internal class ReadersManager2(
	private val stateManagers: List<ReaderListener>,
	private val transactionsManager: PaymentFeature,
	private val availableReadersHolder: CardReaderController,
	private val paymentAccessibilityManager: PaymentFeedback,
	private val readersStorage: ReaderStore,
	private val readersFactory: (String, CardReaderInfo) -> CommandHandler,
	private val readerObserversFactory: (String, CardReaderInfo, CommandHandler) -> ReaderSession,
	pairingManagerFactory: (ReadersManager) -> ReaderPairingFactory,
	userConfig: Observable<UserConfig?>,
	private val eventsLoop: EventsLoop,
	private val v3ReaderBetaFlagManager: V3ReaderBetaFlagManager,
) : ReadersManager {
	override val paymentProcessor: PaymentFeature
		get() = transactionsManager

	override val readerRegistry: PaymentFeedback
		get() = paymentAccessibilityManager

	/**
	 * Starts in InitialState; mutate is passed in as the callback that reacts to each old to next
	 * state pair.
	 */
	override val state: MutableState<State> = MutableState.create(InitialState, this::mutate)
	/**
	 * The pairing factory receives this manager itself, so pairing code can dispatch actions back
	 * into it.
	 */
	private val pairingManager: ReaderPairingFactory = pairingManagerFactory(this)
	override val readerSession: ReaderPairingFactory
		get() = pairingManager

	/**
	 * Attached to the state of every ReaderSession that updateReaders sees as newly added, so each
	 * reader state change re-enters the reducer as a ReaderStateChangedAction.
	 */
	private val stateObserver = object : Observer<CardReaderState> {
		override fun onChanged(value: CardReaderState) = dispatch(ReaderStateChangedAction(value))
	}

	private val userConfigObserver = object : Observer<UserConfig?> {
		override fun onChanged(value: UserConfig?) = dispatch(ProfileStateChangedAction(value))
	}

	init {
		// The init block runs after the observer properties above are initialized, so
		// userConfigObserver is ready when it is registered.
		userConfig.observe(userConfigObserver, eventsLoop)
	}

	override fun dispatch(action: ManagerAction) {
		// Posting means reduce and mutate run on the events loop, and actions dispatched from
		// mutate run only after the current update finishes.
		eventsLoop.post {
			state.update {
				reduce(it, action).also { next ->
					Logger2.ReadersManager.debug("State: $it -> $next Action: $action")
				}
			}
		}
	}

	/**
	 * Two configs count as the same only if both the user info hash and the transaction config
	 * hash match.
	 */
	private fun isSameUserConfig(old: UserConfig, other: UserConfig) =
		old.userInfoHash == other.userInfoHash && old.transactionConfigHash == other.transactionConfigHash

    private fun updateReaders(
        oldStates: List<CardReaderState>,
        newStates: List<CardReaderState>,
        oldObservers: Map<String, ReaderSession>,
        newObservers: Map<String, ReaderSession>,
    ) {
        // First pass: tags present before but absent now are marked removed in storage, announced
        // as lost, and their sessions are detached and reset.
        oldStates
            .asSequence()
            .filterNot { old -> newStates.any { old.tag == it.tag } }
            .forEach { cardState ->
                readersStorage.markRemoved(cardState.tag)
                stateManagers.forEach { it.onTagLost(cardState.tag) }
                oldObservers[cardState.tag]
                    ?.let { observer ->
                        observer.state.removeObserver(stateObserver)
                        // stateObserver is detached before the reset, so the reset's state changes
                        // are not turned into ReaderStateChangedAction here.
                        observer.dispatch(ReaderSession.ReaderAction.ResetAction)
                    }
                    ?: throw AssertionError()
            }
        // Second pass: tags that are new are saved with their info, then observed and announced as
        // detected.
        newStates
            .asSequence()
            .filterNot { new -> oldStates.any { new.tag == it.tag } }
            .forEach { cardState ->
                readersStorage.save(cardState.tag, cardState.info)
                // A new tag with no session is still saved, but it is neither observed nor
                // announced.
                newObservers[cardState.tag]
                    ?.let { observer ->
                        observer.state.observe(stateObserver, eventsLoop)
                        stateManagers.forEach { it.onTagDetected(cardState.tag, cardState.info.model, observer.reader) }
                    }
            }
    }

    /**
     * Unlike updateReaders, this leaves ReaderStore untouched, so stopped readers stay stored and
     * can be restored later.
     */
    private fun stopObservers(states: List<CardReaderState>, observers: Map<String, ReaderSession>) {
        states
            .asSequence()
            .map { it.tag }
            .map { it to (observers[it] ?: throw AssertionError()) }
            .forEach { (tag, observer) ->
                stateManagers.forEach { it.onTagLost(tag) }
                observer.state.removeObserver(stateObserver)
                observer.dispatch(ReaderSession.ReaderAction.ResetAction)
            }
    }

	// Replaces the reader's previous state; a forced disconnect of a removable reader drops it instead.
	private fun withoutState(list: List<CardReaderState>, state: CardReaderState): List<CardReaderState> =
		list
			.asSequence()
			.filterNot { it.tag == state.tag }
			.run {
				// Null unless the state is a DisconnectedState with non-empty capabilities;
				// otherwise it carries that state's forced flag.
				val forced =
					(state as? CardReaderState.DisconnectedState)
						?.takeIf { !it.info.capabilities.isEmpty() }
						?.forced

				// Compared with true because forced is a nullable Boolean. Example: list [A, B]
				// with a new B2 gives [A, B2], and a forced disconnect of B gives [A].
				if (forced == true) {
					this
				} else {
					plus(state)
				}
			}.toList()

    /**
     * Reducer for EmptyState. ForgetAction and RestoreReadersAction throw
     * InvalidTransitionException here.
     */
    private fun reduceIdle(current: EmptyState, action: ManagerAction): State =
        when (action) {
            is StopAction -> PausedState(current.user)

            is ProfileStateChangedAction ->
                action
                    .user
                    ?.let(::EmptyState)
                    ?: NoUserProfileState

            is StartAction -> current

            is ReaderStateChangedAction -> current

            is SaveAction ->
                CardReaderState.DisconnectedState(action.tag, action.info).let { detectedState ->
                    HasReadersState(
                        current.user,
                        listOf(detectedState),
                        mapOf(action.tag to readerObserversFactory(detectedState.tag, detectedState.info, action.reader)),
                    )
                }

            else -> throw InvalidTransitionException(current, action)
        }

    /**
     * Reducer for HasReadersState, which keeps reader states and their sessions keyed by tag.
     */
    private fun reduceReady(current: HasReadersState, action: ManagerAction): State =
        when (action) {
            is StopAction -> PausedState(current.user)

            is ProfileStateChangedAction ->
                action.user?.let {
                    // Only a different userUUID reloads readers; the same user keeps its readers
                    // and sessions under the new config, without re-filtering them against it.
                    if (it.userInfo.userUUID != current.user.userInfo.userUUID) {
                        LoadingState(it)
                    } else {
                        HasReadersState(it, current.readers, current.observers)
                    }
                } ?: NoUserProfileState

            is StartAction -> current

            is ForgetAction ->
                current
                    .readers
                    .find { it.tag == action.tag }
                    ?.takeIf { !it.info.capabilities.isEmpty() }
                    ?.let {
                        // Reached only when the tag is found and its capabilities are non-empty;
                        // otherwise the ForgetAction leaves the state unchanged.
                        val observers =
                            current
                                .observers
                                .filterKeys { it != action.tag }
                        val readers =
                            current
                                .readers
                                .filterNot { it.tag == action.tag }

                        // Emptiness is judged by the remaining sessions, not by the reader list.
                        if (observers.isEmpty()) {
                            EmptyState(current.user)
                        } else {
                            HasReadersState(current.user, readers, observers)
                        }
                    } ?: current

            is ReaderStateChangedAction ->
                action
                    .state
                    .let { readerState ->
                        val readers = withoutState(current.readers, readerState)

                        // Same test as in withoutState: only a forced disconnect of a reader with
                        // capabilities drops its session.
                        val forced =
                            (readerState as? DisconnectedState)
                                ?.takeIf { !it.info.capabilities.isEmpty() }
                                ?.forced

                        val observers: Map<String, ReaderSession> =
                            if (forced == true) {
                                current.observers.filterKeys { it != readerState.tag }
                            } else {
                                current.observers
                            }

                        val availableReaders =
                            if (forced == true) {
                                current.readers.filterNot { it.tag == readerState.tag }
                            } else {
                                readers
                            }

                        // Example: with readers A and B, a forced disconnect of B leaves only A; a
                        // forced disconnect of the last reader gives EmptyState.
                        if (observers.isEmpty()) EmptyState(current.user) else HasReadersState(current.user, availableReaders, observers)
                    }

            is SaveAction ->
                if (!current.observers.containsKey(action.tag)) {
                    CardReaderState.DisconnectedState(
                        action.tag,
                        action.info,
                    ).let { detectedState ->
                        HasReadersState(
                            current.user,
                            current.readers + detectedState,
                            current.observers + (action.tag to readerObserversFactory(detectedState.tag, detectedState.info, action.reader)),
                        )
                    }
                } else {
                    current
                }

            else -> throw InvalidTransitionException(current, action)
        }

    /**
     * Before start, a profile with a user moves to PausedState; a null user and any other action
     * keep InitialState.
     */
    private fun reduceInitializing(current: InitialState, action: ManagerAction): State =
        when (action) {
            is StartAction -> NoUserProfileState

            is ProfileStateChangedAction -> action.user?.let(::PausedState)

            else -> null
        } ?: current

    private fun reduceLoading(current: LoadingState, action: ManagerAction): State =
        when (action) {
            is StopAction -> PausedState(current.user)

            is StartAction -> current

            is ReaderStateChangedAction -> current

            is ProfileStateChangedAction -> {
                // Repeated config notifications with equal hashes keep the current LoadingState; a
                // changed config restarts loading.
                action.user?.let { user ->
                    if (isSameUserConfig(user, current.user)) {
                        current
                    } else {
                        LoadingState(user)
                    }
                } ?: NoUserProfileState
            }

            is RestoreReadersAction -> {
                // A restore loaded for an earlier config is ignored, and the state stays in
                // loading.
                if (isSameUserConfig(action.user, current.user)) {
                    action
                        .readers
                        .filter { (_, info) ->
                            (info.model != ReaderModel.MirivoV3 || v3ReaderBetaFlagManager.isV3Enabled(current.user))
                        }
                        .filter { (_, info) ->
                            current.user.transactionConfig.supportedReaders.any {
                                info.model.supportsIdentifier(it)
                            }
                        }
                        .map {
                            DisconnectedState(
                                it.first,
                                it.second,
                            )
                        }.let { states ->
                            if (states.isEmpty()) {
                                EmptyState(current.user)
                            } else {
                                HasReadersState(
                                    current.user,
                                    states,
                                    states.map { it.tag to readerObserversFactory(it.tag, it.info, readersFactory(it.tag, it.info)) }.toMap(),
                                )
                            }
                        }
                } else {
                    current
                }
            }

            else -> throw InvalidTransitionException(current, action)
        }

    /**
     * Reducer for NoUserProfileState: a user starts loading, StopAction returns to InitialState,
     * and anything else is ignored.
     */
    private fun reduceEmpty(current: NoUserProfileState, action: ManagerAction): State =
        when (action) {
            is ProfileStateChangedAction -> action.user?.let { LoadingState(it) }
            is StopAction -> InitialState

            else -> null
        } ?: current

    /**
     * Reducer for PausedState: StartAction reloads readers, and losing the user falls back to
     * InitialState.
     */
    private fun reduceStopped(current: PausedState, action: ManagerAction): State =
        when (action) {
            is StartAction -> LoadingState(current.user)

            is ProfileStateChangedAction ->
                action.user?.let(::PausedState) ?: InitialState

            else -> null
        } ?: current

	/**
	 * Chooses the reducer by the type of the current state; whether an unhandled action is ignored
	 * or throws depends on that reducer.
	 */
	fun reduce(current: State, action: ManagerAction): State =
		when (current) {
			is InitialState -> reduceInitializing(current, action)

			is PausedState -> reduceStopped(current, action)

			is NoUserProfileState -> reduceEmpty(current, action)

			is LoadingState -> reduceLoading(current, action)

			is EmptyState -> reduceIdle(current, action)

			is HasReadersState -> reduceReady(current, action)
		}

	internal fun mutate(old: State, next: State) {
		when {
			next is LoadingState -> {
				// A LoadingState followed by another LoadingState for an equal config is treated
				// as impossible, since reduceLoading keeps the current state in that case.
				if (old is LoadingState && isSameUserConfig(next.user, old.user)) {
					throw AssertionError("Transition should never happen")
				} else if (old is HasReadersState) {
					stopObservers(old.readers, old.observers)
				}

				// The restore runs as a separate action after this transition, using everything in
				// storage for the new user.
				dispatch(RestoreReadersAction(readersStorage.loadAll(), next.user))
			}

			next is HasReadersState -> {
				// Each arrival in HasReadersState diffs against the previous readers; from
				// EmptyState or LoadingState every reader counts as new.
				when (old) {
					is HasReadersState -> updateReaders(old.readers, next.readers, old.observers, next.observers)

					is EmptyState -> updateReaders(emptyList(), next.readers, emptyMap(), next.observers)

					is LoadingState -> updateReaders(emptyList(), next.readers, emptyMap(), next.observers)

					else -> Unit
				}
			}

			// Going from readers to empty marks every old tag removed in storage, unlike pausing
			// or losing the profile.
			next is EmptyState -> {
				when (old) {
					is HasReadersState -> updateReaders(old.readers, emptyList(), old.observers, emptyMap())

					else -> Unit
				}
			}

			(next is InitialState || next is NoUserProfileState || next is PausedState) -> {
				// Leaving HasReadersState for these states only stops sessions, so stored readers
				// survive.
				if (old is HasReadersState) {
					stopObservers(old.readers, old.observers)
				}
			}

			else -> Unit
		}

		// Runs for every transition, after the side effects above.
		availableReadersHolder.onState(next)
	}

	/**
	 * An AssertionError, so an action the current state cannot take is not swallowed by handlers
	 * that catch Exception.
	 */
	internal class InvalidTransitionException(
		current: State,
		action: ManagerAction,
	) : AssertionError("Action $action is not supported in state $current")

}
