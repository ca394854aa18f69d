/*
 * Holds the internal Dagger component built from a context and the external TxResultComponent.
 */
package com.fenvevo.txresult.api.di.dagger

import android.content.Context
import com.fenvevo.txresult.di.dagger.DaggerTxResultInternalComponent
import com.fenvevo.txresult.di.dagger.TxResultInternalComponent

object TxResultDaggerHandler {
    /**
     * setupDaggerHandler must run before the first read, or lateinit access throws; calling it
     * again replaces the component.
     */
    internal lateinit var txResultInternalComponent: TxResultInternalComponent
        private set
    
    fun setupDaggerHandler(
        context: Context,
        txResultComponent: TxResultComponent
    ) {
        txResultInternalComponent = DaggerTxResultInternalComponent
            .factory()
            .create(context, txResultComponent)
    }
}
