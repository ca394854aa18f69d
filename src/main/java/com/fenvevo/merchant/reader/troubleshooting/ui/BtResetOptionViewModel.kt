/*
 * Drives the Bluetooth reset options screen: init publishes the option list built by
 * GetBtResetOptionUiModelUseCase. A click either starts a device reset or requests navigation to
 * the reader reset instructions. A device reset moves from Loading to Success when
 * onBluetoothAdapterStateOn arrives, or to Error when onToggleBluetoothResult reports a failure.
 * The isResetInProgress flag is shared by these callbacks and blocks overlapping resets until one
 * of them clears it. All state is posted with postValue, so observers receive it later on the main
 * thread.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenvevo.base.common.util.Event
import com.fenvevo.base.common.util.SingleLiveEvent
import com.fenvevo.base.common.util.ViewState
import com.fenvevo.merchant.reader.helpers.BluetoothHelper
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtResetOptionUiModelUseCase

import javax.inject.Inject

class BtResetOptionViewModel @Inject constructor(
    private val getBtResetOptionUiModelUseCase: GetBtResetOptionUiModelUseCase,
    private val bluetoothHelper: BluetoothHelper
) : ViewModel() {

    private val _uiState = MutableLiveData<BtResetOptionUiState>()
    val uiState: LiveData<BtResetOptionUiState> = _uiState

    private val _resetBluetoothOnDeviceState = SingleLiveEvent<ViewState<Unit>>()
    val resetBluetoothOnDeviceState: LiveData<ViewState<Unit>> = _resetBluetoothOnDeviceState

    private val _navigateToReaderResetInstruction = SingleLiveEvent<Event<Unit>>()
    val navigateToReaderResetInstruction: LiveData<Event<Unit>> = _navigateToReaderResetInstruction

    // Guards against starting a second device Bluetooth reset while one is running
    private var isResetInProgress = false

    fun init(
        troubleshootedReader: TroubleshootedReader,
        isTablet: Boolean
    ) {
        // Keeps the reset flag from the current state, so calling init again keeps the post-reset
        // list. On the first call there is no state yet, so the flag falls back to false.
        val hasBluetoothOnDeviceBeenReset =
            _uiState.value?.btResetOptionUiModel?.hasBluetoothOnDeviceBeenReset ?: false
        val uiModel = getBtResetOptionUiModelUseCase.invoke(
            troubleshootedReader.readerType,
            isTablet,
            hasBluetoothOnDeviceBeenReset
        )
        _uiState.postValue(BtResetOptionUiState(uiModel))
    }

    fun onBtResetOptionClicked(btResetOption: BtResetOption) {
        // Only Phone and Tablet start a device reset. Air, Solo and ThreeG only emit the
        // navigation event, with no payload.
        when (btResetOption) {
            is BtResetOption.Phone, is BtResetOption.Tablet -> {
                // A repeat tap is ignored until onBluetoothAdapterStateOn or a failed toggle
                // clears the flag.
                if (isResetInProgress) return
                isResetInProgress = true
                _resetBluetoothOnDeviceState.postValue(ViewState.Loading(Unit))
            }

            BtResetOption.Air, BtResetOption.Solo, BtResetOption.ThreeG -> {
                _navigateToReaderResetInstruction.postValue(null)
            }
        }
    }

    fun onBluetoothAdapterStateOff() {
        bluetoothHelper.enableBluetooth()
    }

    fun onBluetoothAdapterStateOn(
        troubleshootedReader: TroubleshootedReader,
        isTablet: Boolean
    ) {
        // Reaching the on state counts as a finished reset, so the model is rebuilt with the flag
        // set to true before Success is posted.
        val uiModel = getBtResetOptionUiModelUseCase.invoke(
            troubleshootedReader.readerType,
            isTablet,
            true
        )
        _uiState.postValue(BtResetOptionUiState(uiModel))
        isResetInProgress = false
        _resetBluetoothOnDeviceState.postValue(ViewState.Success(Unit))
    }

    fun onToggleBluetoothResult(
        isSuccessful: Boolean,
        troubleshootedReader: TroubleshootedReader,
        isTablet: Boolean
    ) {
        // A successful toggle posts nothing here; completion is reported through
        // onBluetoothAdapterStateOn instead.
        if (!isSuccessful) {
            val uiModel = getBtResetOptionUiModelUseCase.invoke(
                troubleshootedReader.readerType,
                isTablet,
                false
            )
            _uiState.postValue(BtResetOptionUiState(uiModel))
            isResetInProgress = false
            _resetBluetoothOnDeviceState.postValue(ViewState.Error("Error toggling bluetooth", Unit))
        }
    }

    /**
     * Always builds a BtResetOptionViewModel, whatever modelClass is requested.
     */
    class Factory(
        private val getBtResetOptionUiModelUseCase: GetBtResetOptionUiModelUseCase,
        private val bluetoothHelper: BluetoothHelper,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return BtResetOptionViewModel(
                getBtResetOptionUiModelUseCase,
                bluetoothHelper
            ) as T
        }
    }
}
