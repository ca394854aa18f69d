/*
 * Starts a coroutine in the ViewModel's scope with the ViewModel as receiver, cancelled when it is
 * cleared.
 */
package com.fenvevo.base.common.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Shortcut to [viewModelScope].[launch]. */
fun <T : ViewModel> T.launch(
    block: suspend T.() -> Unit
) {
    viewModelScope.launch { block() }
}
