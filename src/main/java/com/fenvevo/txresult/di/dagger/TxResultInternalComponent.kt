/*
 * Dagger graph that fills the @Inject fields of the success and failed fragments, built from a
 * TxResultComponent dependency plus a Context supplied at creation.
 */
package com.fenvevo.txresult.di.dagger

import android.content.Context
import com.fenvevo.txresult.api.di.dagger.TxResultComponent
import com.fenvevo.txresult.failed.TransactionFailedFragment
import com.fenvevo.txresult.success.TransactionSuccessFragment
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(dependencies = [TxResultComponent::class])
internal interface TxResultInternalComponent {

    fun inject(transactionSuccessFragment: TransactionSuccessFragment)
    fun inject(transactionFailedFragment: TransactionFailedFragment)

    @Component.Factory
    interface Factory {
        // @BindsInstance makes the Context injectable, while the TxResultComponent contributes
        // only what its provision methods expose.
        fun create(@BindsInstance context: Context, txResultComponent: TxResultComponent): TxResultInternalComponent
    }
}
