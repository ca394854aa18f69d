/*
 * Supplies the reader picker's data: reader types read from a string array resource that the use
 * case chooses, and the title for the caller. It also publishes a one-shot event for the tapped
 * reader, which the fragment observes. The fragment builds the view model through
 * ViewModelProvider, so Factory passes the use case in.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.util.Event
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetTroubleshootedReaderArrayByCountryUseCase
import javax.inject.Inject

internal class ReaderSelectionViewModel @Inject constructor(
    private val getTroubleshootedReaderArrayByCountryUseCase: GetTroubleshootedReaderArrayByCountryUseCase
) : ViewModel() {

    private val _troubleshootedReader: MutableLiveData<Event<TroubleshootedReader>> = MutableLiveData()
    val troubleshootedReader: LiveData<Event<TroubleshootedReader>> = _troubleshootedReader

    /**
     * Each string must be the exact name of a Reader.Type constant, or valueOf throws
     * IllegalArgumentException; an empty array gives an empty list.
     */
    fun getReaderList(resources: Resources): List<Reader.Type> {
        return resources.getStringArray(getTroubleshootedReaderArrayByCountryUseCase.invoke())
            .map { Reader.Type.valueOf(it) }
    }

    fun getTitle(troubleshootingCaller: TroubleshootingCaller): Int {
        // Only ONBOARDING gets its own title; every other caller shares the general one.
        return if (troubleshootingCaller == TroubleshootingCaller.ONBOARDING) {
            R.string.sumup_bt_troubleshooting_reader_selection_onboarding_title
        } else {
            R.string.sumup_bt_troubleshooting_reader_selection_title
        }
    }

    fun onReaderSelected(readerSelected: Reader.Type) {
        // postValue delivers later on the main thread; if two readers are posted before delivery,
        // observers see only the last.
        _troubleshootedReader.postValue(Event(TroubleshootedReader(readerSelected)))
    }

    class Factory(
        private val getTroubleshootedReaderArrayByCountryUseCase: GetTroubleshootedReaderArrayByCountryUseCase
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a ReaderSelectionViewModel whatever modelClass asks for, hence the unchecked
            // cast.
            return ReaderSelectionViewModel(
                getTroubleshootedReaderArrayByCountryUseCase
            ) as T
        }
    }
}
