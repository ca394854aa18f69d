/*
 * Declares a reader model picker: callers dispatch ReaderModelAction values and observe
 * SelectionState. That state can reach DoneState with the chosen model or FailedState with a
 * ReaderModelError. DetectionAction subtypes carry detection outcomes through the same dispatch
 * entry as user actions. The factory builds ReaderModelPickerImpl with one scanner per listed
 * model and a filter that narrows supported models by the transaction config.
 */
package readers.pairing

import com.torlatro.android.entities.TransactionConfig
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observable
import ui.EventsLoop

interface ReaderModelSelector {
    val state: Observable<SelectionState>

    fun dispatch(action: ReaderModelAction)

    sealed class SelectionState {
        object InitialState : SelectionState() {
            override fun toString() = "Initial"
        }

        object LoadingState : SelectionState() {
            override fun toString() = "Loading"
        }

        // toString shows only the list size, for example SelectModel[2].
        class SelectModelState(
            val availableModels: List<DetectedReaders>,
        ) : SelectionState() {
            override fun toString() = "SelectModel[${availableModels.size}]"
        }

        class DoneState(
            val model: ReaderModel,
            val selectionSkipped: Boolean,
        ) : SelectionState() {
            override fun toString() = "Done[$model]"
        }

        // The error is private, so toString, for example Failed[NotAuthenticated], is its only
        // outside view.
        class FailedState(
            private val error: ReaderModelError,
        ) : SelectionState() {
            override fun toString() = "Failed[$error]"
        }
    }

    enum class ReaderModelError {
        Cancelled,
        NoAvailableModel,
        NotAuthenticated,
    }

    sealed class ReaderModelAction {

        object StartAction : ReaderModelAction() {
            override fun toString() = "Start"
        }

        object StopAction : ReaderModelAction() {
            override fun toString() = "Stop"
        }

        sealed class DetectionAction : ReaderModelAction() {

            class AvailableModelsResult(
                val models: List<ReaderModel>,
            ) : DetectionAction() {
                override fun toString() = "AvailableModels"
            }

            /**
             * Pairs one model with the devices detected for it.
             */
            class DetectedResult(
                val model: ReaderModel,
                val detected: List<Device>,
            ) : DetectionAction() {
                override fun toString() = "Detected"
            }

            object NoAvailableModelsResult : DetectionAction() {
                override fun toString() = "NoAvailableModels"
            }

            object NoUserConfigResult : DetectionAction() {
                override fun toString() = "NoUserConfig"
            }
        }

        class SelectAction(
            val model: ReaderModel,
        ) : ReaderModelAction() {
            override fun toString() = "Select[$model]"
        }
    }

    companion object ReaderModelSelectorFactory {

        fun create(
            userConfig: Observable<UserConfig?>,
            eventsLoop: EventsLoop,
            v3ReaderBetaFlagManager: V3ReaderBetaFlagManager,
            readerScannerFactory: (ReaderModel) -> ScanController,
        ): ReaderModelSelector {
            // This factory creates scanners for just these two models, in this order.
            val allScanners =
                listOf(
                    ReaderModelScanner(ReaderModel.MirivoV2, eventsLoop, readerScannerFactory),
                    ReaderModelScanner(ReaderModel.MirivoV3, eventsLoop, readerScannerFactory),
                )

            return ReaderModelPickerImpl(SupportedModelsFilter, userConfig, eventsLoop, allScanners, v3ReaderBetaFlagManager)
        }

        private object SupportedModelsFilter : (TransactionConfig) -> List<ReaderModel> {

            /**
             * Keeps each entry of supportedModels that matches any identifier in supportedReaders.
             * A null list keeps every entry, while an empty list keeps none, because any on an
             * empty list is false.
             */
            override fun invoke(transactionConfig: TransactionConfig) =
                supportedModels.filter { transactionConfig.supportedReaders?.any(it::supportsIdentifier) ?: true }
        }
    }
}
