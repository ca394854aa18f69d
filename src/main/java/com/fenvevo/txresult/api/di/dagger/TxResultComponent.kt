/*
 * Exposes the host's objects that the transaction result screens need: the result API, the receipt
 * printing helper, permission utilities, the event bus wrapper, the coroutine dispatcher provider
 * and the failure reason string mapper.
 */
package com.fenvevo.txresult.api.di.dagger

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.txresult.api.TxResultApi

/**
 * What the host SDK gives the transaction result screens.
 */
interface TxResultComponent {
    fun txResultApi(): TxResultApi

    fun printerApi(): ReceiptPrintingHelperApi

    fun permissionUtils(): PermissionUtils

    fun eventBusWrapper(): EventBusWrapper

    fun coroutinesDispatcherProvider(): CoroutinesDispatcherProvider

    fun failureReasonStringMapper(): FailureReasonStringMapper
}
