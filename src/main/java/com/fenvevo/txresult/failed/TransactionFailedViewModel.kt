/*
 * View model for the failed screen that reports dismissal through TxResultApi; its nested factory
 * lets Dagger supply the api.
 */
package com.fenvevo.txresult.failed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.TxResultScreenEvent
import javax.inject.Inject
import kotlinx.coroutines.launch

class TransactionFailedViewModel(
    private val txResultApi: TxResultApi
) : ViewModel() {

    /**
     * Runs in viewModelScope, which is cancelled when the view model is cleared; returns the
     * launched Job.
     */
    fun dismiss() = viewModelScope.launch {
        txResultApi.sendEvent(TxResultScreenEvent.TxFailedScreenDismissedEvent)
    }

    @Suppress("UNCHECKED_CAST")
    class TransactionFailedViewModelFactory @Inject constructor(
        private val txResultApi: TxResultApi
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds TransactionFailedViewModel, so the unchecked cast
         * only holds when that class is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            TransactionFailedViewModel(txResultApi) as T
    }
}
