/*
 * Turns a troubleshooted reader into a view state for the Bluetooth setup instructions screen, and
 * builds the support page address when asked. init asks the UI-model use case for a model and
 * posts Success wrapping it, or Error when the use case returns null. onSupportClicked joins the
 * country-based base URL with a fixed path suffix and posts the result wrapped in Event. The view
 * sees both results only through LiveData. They are set with postValue, so either method may be
 * called off the main thread.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.util.Event
import com.fenvevo.base.common.util.ViewState
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothSetupInstructionsUiModelUseCase
import com.fenvevo.merchant.reader.usecase.GetBaseSupportUrlByCountryUseCase
import java.util.Objects
import javax.inject.Inject

class BluetoothSetupInstructionsViewModel @Inject constructor(
    private val getBluetoothSetupInstructionsUiModelUseCase: GetBluetoothSetupInstructionsUiModelUseCase,
    private val getBaseSupportUrlByCountryUseCase: GetBaseSupportUrlByCountryUseCase,
) : ViewModel() {

    private val _openSupportPageEvent = MutableLiveData<Event<String>>()
    val openSupportPageEvent: LiveData<Event<String>> = _openSupportPageEvent

    private val _uiState = MutableLiveData<ViewState<BluetoothSetupInstructionsUiState>>()
    internal val uiState: LiveData<ViewState<BluetoothSetupInstructionsUiState>> = _uiState

    fun init(troubleshootedReader: TroubleshootedReader) {
        val uiModel = getBluetoothSetupInstructionsUiModelUseCase.invoke(troubleshootedReader)

        if (uiModel == null) {
            Objects.toString(troubleshootedReader.readerType)
            _uiState.postValue(ViewState.Error("", null))
        } else {
            _uiState.postValue(
                ViewState.Success(
                    BluetoothSetupInstructionsUiState(uiModel),
                ),
            )
        }
    }

    fun onSupportClicked() {
        val baseSupportUrl = getBaseSupportUrlByCountryUseCase.invoke()
        // The suffix begins with a slash and is appended as is, so the address is the base URL
        // immediately followed by the suffix.
        val uri = "$baseSupportUrl$BLUETOOTH_SETUP_INSTRUCTIONS_FAQ_SUFFIX"
        // Wrapping the address in Event lets an observer consume it once rather than reopening the
        // page each time it re-subscribes.
        _openSupportPageEvent.postValue(Event(uri))
    }

    class Factory(
        private val getBluetoothSetupInstructionsUiModelUseCase: GetBluetoothSetupInstructionsUiModelUseCase,
        private val getBaseSupportUrlByCountryUseCase: GetBaseSupportUrlByCountryUseCase,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because create ignores modelClass and always builds this view
         * model with the two use cases it holds.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            BluetoothSetupInstructionsViewModel(
                getBluetoothSetupInstructionsUiModelUseCase,
                getBaseSupportUrlByCountryUseCase,
            ) as T
    }
}

private const val BLUETOOTH_SETUP_INSTRUCTIONS_FAQ_SUFFIX = "/352FZ2npYNpAVMzJLxFZnE-firmware-update"
