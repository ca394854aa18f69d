/*
 * Builds transaction success and failure fragments, choosing between the txresult-api screens and
 * the legacy fragments. Each public factory method hands two lambdas to switchBasedOnFeatureFlag,
 * which asks TransactionStatusScreenFeatureFlag on every call and invokes only the matching
 * lambda. The flag can therefore change between calls, and the fragment not chosen is never built.
 */
package com.fenvevo.merchant.reader.helpers

import androidx.fragment.app.Fragment
import com.fenvevo.merchant.reader.models.TransactionStatus
import com.fenvevo.merchant.reader.serverdriven.model.Screen
import com.fenvevo.merchant.reader.ui.fragments.TxFailedFragment
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment
import com.fenvevo.txresult.api.TxResultApi
import javax.inject.Inject

/**
 * Responsible for choosing between which transaction status screens to show either from
 * txresult-api or the legacy ones.
 */
class TransactionStatusScreenMigrationHelper @Inject constructor(
    private val txResultApi: TxResultApi,
    private val transactionStatusScreenFeatureFlag: TransactionStatusScreenFeatureFlag,
    private val transactionSuccessScreenFactory: TransactionSuccessScreenFactory,
) {

    /**
     * When the flag is on, errorMessage, status and errorCode are not used, because every failure
     * variant maps to the same txResultApi failed screen.
     */
    fun createTransactionFailedScreen(
        errorMessage: String?,
        status: TransactionStatus,
        errorCode: Int,
    ): Fragment =
        switchBasedOnFeatureFlag(
            actionIfEnabled = {
                txResultApi.createTransactionFailedScreen()
            },
            actionIfDisabled = {
                TxFailedFragment.newInstance(errorMessage, status, errorCode)
            },
        )

    /**
     * Same as the other failure builders when enabled. When disabled it uses the legacy app-update
     * variant.
     */
    fun createTransactionFailedScreenForAppUpdate(): Fragment =
        switchBasedOnFeatureFlag(
            actionIfEnabled = {
                txResultApi.createTransactionFailedScreen()
            },
            actionIfDisabled = {
                TxFailedFragment.newInstanceForAppUpdate()
            },
        )

    /**
     * Enabled gives the generic txResultApi failed screen. Disabled gives the legacy
     * connection-lost fragment.
     */
    fun createTransactionFailedScreenForConnectionLost(): Fragment =
        switchBasedOnFeatureFlag(
            actionIfEnabled = {
                txResultApi.createTransactionFailedScreen()
            },
            actionIfDisabled = {
                TxFailedFragment.newInstanceForConnectionLost()
            },
        )

    /**
     * Server-driven screen data reaches only the legacy fragment. The enabled path ignores it.
     */
    fun createTransactionFailedScreen(screenData: Screen): Fragment =
        switchBasedOnFeatureFlag(
            actionIfEnabled = {
                txResultApi.createTransactionFailedScreen()
            },
            actionIfDisabled = {
                TxFailedFragment.newInstance(screenData)
            },
        )

    /**
     * JvmOverloads also generates a no-argument overload for Java callers. In that case screenData
     * is null on both paths, and both the factory and TxSuccessFragment receive it as it is.
     */
    @JvmOverloads
    fun createTransactionSuccessScreen(screenData: Screen? = null): Fragment =
        switchBasedOnFeatureFlag(
            actionIfEnabled = {
                transactionSuccessScreenFactory.create(screenData)
            },
            actionIfDisabled = {
                TxSuccessFragment.newInstance(screenData)
            },
        )

    /**
     * Taking lambdas defers building the fragment until after the flag is read, so only one
     * fragment is ever created.
     */
    private fun switchBasedOnFeatureFlag(
        actionIfEnabled: () -> Fragment,
        actionIfDisabled: () -> Fragment,
    ): Fragment = if (transactionStatusScreenFeatureFlag.isEnabled()) {
        actionIfEnabled.invoke()
    } else {
        actionIfDisabled.invoke()
    }
}
