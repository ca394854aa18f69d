/*
 * Forwards printer status and print requests to their use cases, but only outside SDK mode. In SDK
 * mode neither use case is invoked, and both calls return an error result with the
 * feature-disabled code instead. The receipt bytes are passed through unchanged.
 */
package com.fenvevo.merchant.reader.controllers

import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.merchant.reader.controllers.usecase.GetIsSoloPrinterConnectedUseCase
import com.fenvevo.merchant.reader.controllers.usecase.PrintWithSoloPrinterUseCase
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode
import javax.inject.Inject

class SoloPrinterController @Inject constructor(
    private val getIsSoloPrinterConnectedUseCase: GetIsSoloPrinterConnectedUseCase,
    private val printWithSoloPrinterUseCase: PrintWithSoloPrinterUseCase,
    private val configProvider: ConfigProvider
) : SoloPrinterControllerApi {

    /**
     * The Solo printing feature is disabled when running as the SDK.
     */
    private inline fun <reified T> runIfSoloPrinterFeatureEnabled(block: () -> T): T =
        if (!configProvider.isSdk) {
            block()
        } else {
            // Both callers infer T as SoloPrinterResult, so this cast holds. Because T is reified,
            // any other T would make this line throw ClassCastException.
            SoloPrinterResult.Error(errorCode = SoloPrinterResultErrorCode.SOLO_PRINTER_FEATURE_DISABLED) as T
        }

    override suspend fun isSoloPrinterConnected(): SoloPrinterResult = runIfSoloPrinterFeatureEnabled {
        getIsSoloPrinterConnectedUseCase()
    }

    override suspend fun printWithSoloPrinter(receiptData: ByteArray): SoloPrinterResult = runIfSoloPrinterFeatureEnabled {
        printWithSoloPrinterUseCase(receiptData)
    }
}
