/*
 * Builds the reader-not-found screen state from a troubleshooted reader and exposes it, along with
 * help requests, as LiveData for the view to observe. The view calls init with the reader and the
 * caller, which runs two injected use cases and posts one state object. Later, onHelpClicked
 * forwards a reader as a wrapped event.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenvevo.base.common.util.Event
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderNotFoundUiModelUseCase
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase

import javax.inject.Inject

/**
 * Can be created through injection or through the nested Factory, which passes in the same two use
 * cases.
 */
class ReaderNotFoundViewModel @Inject constructor(
    private val getReaderNotFoundUiModelUseCase: GetReaderNotFoundUiModelUseCase,
    private val getReaderMarketingNameUseCase: GetReaderMarketingNameUseCase
) : ViewModel() {

    private val _helpRequestEvent = MutableLiveData<Event<TroubleshootedReader>>()
    val helpRequestEvent: LiveData<Event<TroubleshootedReader>> = _helpRequestEvent

    /**
     * Stays empty until init is called, so observers receive nothing before then.
     */
    private val _uiState = MutableLiveData<ReaderNotFoundUiState>()
    val uiState: LiveData<ReaderNotFoundUiState> = _uiState

    fun init(
        troubleshootedReader: TroubleshootedReader,
        troubleshootingCaller: TroubleshootingCaller
    ) {
        // postValue delivers on the main thread later, so init may run off the main thread. If
        // init runs twice before delivery, only the last state reaches observers. The serial
        // number may be null, matching the state field.
        _uiState.postValue(
            ReaderNotFoundUiState(
                readerNotFound = getReaderNotFoundUiModelUseCase(
                    troubleshootedReader,
                    troubleshootingCaller
                ),
                readerName = getReaderMarketingNameUseCase(troubleshootedReader.readerType),
                readerSerialNumber = troubleshootedReader.formattedSerialNumber
            )
        )
    }

    /**
     * The reader is passed in rather than kept from init, so the event carries whatever the view
     * supplies.
     */
    fun onHelpClicked(troubleshootedReader: TroubleshootedReader) {
        _helpRequestEvent.postValue(Event(troubleshootedReader))
    }

    class Factory(
        private val getReaderNotFoundUiModelUseCase: GetReaderNotFoundUiModelUseCase,
        private val getReaderMarketingNameUseCase: GetReaderMarketingNameUseCase
    ) : ViewModelProvider.Factory {
        /**
         * Each call builds a new instance that shares the factory's two use case objects.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) = ReaderNotFoundViewModel(
            getReaderNotFoundUiModelUseCase = getReaderNotFoundUiModelUseCase,
            getReaderMarketingNameUseCase = getReaderMarketingNameUseCase
        ) as T
    }
}
