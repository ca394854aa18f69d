/*
 * Picks the first troubleshooting screen from the launch arguments and emits it as a navigation
 * command. It never touches views: each command is a lambda on Navigation that the activity runs
 * against itself. If no reader is given, the result is always reader selection; otherwise the
 * requested step decides.
 */
package com.fenvevo.merchant.reader.troubleshooting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fenvevo.base.common.util.Event
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep

import javax.inject.Inject

class ReaderTroubleshootingViewModel @Inject constructor() : ViewModel() {

    /**
     * The mutable source stays private, and only the read-only navigationCommand is exposed to
     * observers.
     */
    private val _navigationCommand = MutableLiveData<Event<Navigation.() -> Unit>>()
    val navigationCommand: LiveData<Event<Navigation.() -> Unit>> =
        _navigationCommand

    fun initTroubleshooting(
        troubleshootingStep: TroubleshootingStep,
        caller: TroubleshootingCaller,
        troubleshootedReader: TroubleshootedReader?
    ) {
        // Without a reader, troubleshooting always starts at reader selection.
        if (troubleshootedReader == null) {
            // postValue can be called from any thread; the value reaches observers later on the
            // main thread.
            _navigationCommand.postValue(Event {
                showReaderSelectionStep(caller)
            })
            return
        }

        // With a reader present, the step maps directly to a screen; for example, BT_RESET_OPTION
        // becomes showBtResetOptionStep(reader). Any step not listed here posts nothing.
        when (troubleshootingStep) {
            TroubleshootingStep.READER_SELECTION -> {
                _navigationCommand.postValue(Event {
                    showReaderSelectionStep(caller)
                })
            }
            TroubleshootingStep.READER_NOT_FOUND -> {
                _navigationCommand.postValue(Event {
                    showReaderNotFoundStep(caller, troubleshootedReader)
                })
            }
            TroubleshootingStep.BT_RESET_OPTION -> {
                _navigationCommand.postValue(Event {
                    showBtResetOptionStep(troubleshootedReader)
                })
            }
            TroubleshootingStep.BT_CONNECTION_FAILURE -> {
                _navigationCommand.postValue(Event {
                    showBtConnectionFailureStep(troubleshootedReader)
                })
            }
            else -> {}
        }
    }
}
