/*
 * Runs a state machine that picks a card reader model. Posted actions are reduced from the current
 * state to the next one, and the state's mutate hook starts or stops side effects on each
 * transition. While loading or choosing, it observes the user config and turns each config into an
 * action that reports available models, no models or no authenticated user. While choosing, it
 * runs one scanner per offered model and folds the detected devices into that model's entry. A
 * start action leads to loading; one available model finishes with selection skipped, and several
 * lead to the choose state, which the user ends with a select action.
 */
package readers.pairing

import app.logging3.Logger as Logger2
import com.torlatro.android.entities.TransactionConfig
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.pairing.ReaderModelSelector.ReaderModelAction
import readers.pairing.ReaderModelSelector.ReaderModelError
import readers.pairing.ReaderModelSelector.SelectionState as State
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop

class ReaderModelPickerImpl(
    private val supportedModelsProvider: (TransactionConfig) -> List<ReaderModel>,
    private val userConfig: Observable<UserConfig?>,
    private val eventsLoop: EventsLoop,
    private val scanners: List<ReaderModelPickerScanner>,
    private val v3ReaderBetaFlagManager: V3ReaderBetaFlagManager,
    initialState: State = State.InitialState,
) : ReaderModelSelector {

    /**
     * Reduction is deferred onto the events loop instead of running in the caller's frame. The
     * listeners below call applyAction directly because they are observed on that same loop.
     */
    override fun dispatch(action: ReaderModelAction) {
        eventsLoop.post { applyAction(action) }
    }

    private fun applyAction(action: ReaderModelAction) {
        // The mutate hook given to MutableState.create receives the old and new state, so every
        // transition made here also attaches or detaches observers and scanners.
        state.update { currentState ->
            val nextState = reduceState(currentState, action)

            Logger2.ReaderModelPicker.i("State: $currentState -> $nextState. Action: $action")

            nextState
        }
    }

    /**
     * Each reducer either returns the next state or throws InvalidActionError for an action that
     * has no meaning in that state.
     */
    private fun reduceState(currentState: State, action: ReaderModelAction): State {
        return when (currentState) {
            is State.InitialState -> reduceIdle(currentState, action)
            is State.LoadingState -> reduceLoading(currentState, action)
            is State.SelectModelState -> reduceChoosing(currentState, action)
            is State.DoneState -> reduceSelected(currentState, action)
            is State.FailedState -> reduceFailed(currentState, action)
        }
    }

    /**
     * Done and failed states are terminal: every action, Stop included, leaves them unchanged.
     */
    private fun reduceSelected(currentState: State.DoneState, action: ReaderModelAction) =
        currentState

    private fun reduceFailed(currentState: State.FailedState, action: ReaderModelAction) =
        currentState

    /**
     * A Stop before Start fails as Cancelled; detection or select actions here throw.
     */
    private fun reduceIdle(currentState: State.InitialState, action: ReaderModelAction) =
        when (action) {
            is ReaderModelAction.StartAction -> State.LoadingState
            is ReaderModelAction.StopAction -> State.FailedState(ReaderModelError.Cancelled)
            else -> throw InvalidActionError(currentState, action)
        }

    private fun reduceLoading(currentState: State.LoadingState, action: ReaderModelAction) =
        when (action) {
            is ReaderModelAction.StopAction -> State.FailedState(ReaderModelError.Cancelled)
            is ReaderModelAction.DetectionAction.NoUserConfigResult -> State.FailedState(ReaderModelError.NotAuthenticated)
            is ReaderModelAction.DetectionAction.NoAvailableModelsResult -> State.FailedState(ReaderModelError.NoAvailableModel)
            is ReaderModelAction.DetectionAction.AvailableModelsResult -> {
                // One model becomes DoneState(model, selectionSkipped = true); with models [A, B]
                // the next state is SelectModelState [A:[], B:[]].
                when (action.models.size) {
                    1 -> success(action.models.first())
                    else -> State.SelectModelState(
                        createReaderEntries(action.models)
                    )
                }
            }
            else -> throw InvalidActionError(currentState, action)
        }

    private fun reduceChoosing(
        currentState: State.SelectModelState,
        action: ReaderModelAction,
    ): State {
        // A new models result rebuilds the entries but keeps the devices already detected for
        // models that stay; a detection result changes only the entry for its model.
        return when (action) {
            is ReaderModelAction.StopAction -> State.FailedState(ReaderModelError.Cancelled)
            is ReaderModelAction.SelectAction -> State.DoneState(action.model, selectionSkipped = false)
            is ReaderModelAction.DetectionAction.AvailableModelsResult -> {
                State.SelectModelState(
                    mergeModels(action.models, currentState.availableModels)
                )
            }
            is ReaderModelAction.DetectionAction.NoUserConfigResult -> State.FailedState(
                ReaderModelError.NotAuthenticated
            )
            is ReaderModelAction.DetectionAction.NoAvailableModelsResult -> State.FailedState(
                ReaderModelError.NoAvailableModel
            )
            is ReaderModelAction.DetectionAction.DetectedResult -> {
                State.SelectModelState(
                    withDetectedModel(currentState.availableModels, action.model, action.detected)
                )
            }
            else -> throw InvalidActionError(currentState, action)
        }
    }

    /**
     * The user config is observed only during loading and choosing; mutate compares old and new
     * with this test, so the observer is added or removed once per boundary crossing.
     */
    private fun shouldListenToUserConfig(state: State) = when (state) {
        is State.LoadingState,
        is State.SelectModelState -> true
        is State.InitialState,
        is State.DoneState,
        is State.FailedState -> false
    }

    /**
     * A null config fails the picker as NotAuthenticated. Otherwise, the models supported for the
     * transaction config pass through v3ReaderBetaFlagManager.pickModels, and an empty result
     * fails as NoAvailableModel.
     */
    private val userConfigListener = Observer<UserConfig?> { config ->
        when (config) {
            null -> applyAction(ReaderModelAction.DetectionAction.NoUserConfigResult)
            else -> {
                val models = v3ReaderBetaFlagManager.pickModels(
                    config,
                    supportedModelsProvider(config.transactionConfig)
                )
                when {
                    models.isNotEmpty() -> applyAction(ReaderModelAction.DetectionAction.AvailableModelsResult(models))
                    else -> applyAction(ReaderModelAction.DetectionAction.NoAvailableModelsResult)
                }
            }
        }
    }

    /**
     * Only DetectedState emissions are forwarded; IdleState emissions are ignored.
     */
    private val scannerStateListener = Observer<ReaderModelPickerScanner.State> { state ->
        if (state is ReaderModelPickerScanner.State.DetectedState) {
            applyAction(
                ReaderModelAction.DetectionAction.DetectedResult(state.model, state.detected)
            )
        }
    }

    /**
     * Declared after both listeners, so Kotlin's top-down property initialization has already set
     * them before the hook can use them.
     */
    override val state: MutableState<State> = MutableState.create(initialState, ::mutate)

    private fun mutate(old: State, newState: State) {
        // Example: Initial to Loading starts observing, Loading to SelectModel keeps the observer,
        // and SelectModel to Done removes it.
        if (!shouldListenToUserConfig(old) && shouldListenToUserConfig(newState)) {
            userConfig.observe(userConfigListener, eventsLoop)
        }
        if (shouldListenToUserConfig(old) && !shouldListenToUserConfig(newState)) {
            userConfig.removeObserver(userConfigListener)
        }

        // A SelectModel to SelectModel transition starts scanners only for newly offered models.
        // The scanners started here stay running until their model is dropped or the state is left.
        if (newState is State.SelectModelState) {
            // A scanner starts when its model is offered now and was not offered before. For
            // example, with old [A, B] and new [B, C], only C's scanner starts; its observer is
            // attached before start() is called.
            val filteredScanners = scanners.filter { scanner ->
                newState.availableModels.any { it.readerModel == scanner.model } &&
                    (old !is State.SelectModelState || old.availableModels.none { it.readerModel == scanner.model })
            }

            filteredScanners.forEach {
                it.state.observe(scannerStateListener, eventsLoop)
                it.start()
            }
        }
        // This mirrors the start block. With old [A, B] and new [B, C], A's scanner stops; leaving
        // the choose state stops every scanner that was running.
        if (old is State.SelectModelState) {
            val filteredScanners = (old as State.SelectModelState)
                .let { oldState ->
                    scanners.filter { scanner ->
                        oldState.availableModels.any { it.readerModel == scanner.model } &&
                            (newState !is State.SelectModelState || newState.availableModels.none { it.readerModel == scanner.model })
                    }
                }

            filteredScanners.forEach {
                it.state.removeObserver(scannerStateListener)
                it.stop()
            }
        }
    }

    /**
     * A single model is chosen without the user, hence selectionSkipped = true.
     */
    private fun success(model: ReaderModel) =
        State.DoneState(model, selectionSkipped = true)

    /**
     * Each offered model starts with an empty device list until its scanner reports.
     */
    private fun createReaderEntries(readerModels: List<ReaderModel>) =
        readerModels.map {
            DetectedReaders(
                it,
                emptyList()
            )
        }

    /**
     * A result for a model with no entry leaves the list unchanged, so late reports from dropped
     * models change nothing.
     */
    private fun withDetectedModel(
        entries: List<DetectedReaders>,
        readerModel: ReaderModel,
        detected: List<Device>,
    ) = entries.map { e ->
        when (e.readerModel) {
            readerModel -> DetectedReaders(
                e.readerModel,
                detected
            )
            else -> e
        }
    }

    /**
     * The new models list decides which entries exist and in what order. For example, current
     * [A:[d1], B:[]] merged with [B, C] gives [B:[], C:[]], and A's devices are dropped.
     */
    private fun mergeModels(
        models: List<ReaderModel>,
        current: List<DetectedReaders>,
    ) = models.map {
        DetectedReaders(
            it,
            current.firstOrNull { d -> d.readerModel == it }?.detected ?: emptyList()
        )
    }

    /**
     * This is thrown inside state.update; the message names both the offending action and the
     * state.
     */
    class InvalidActionError(
        current: State,
        action: ReaderModelAction,
    ) : AssertionError("Invalid action $action in state $current")
}
