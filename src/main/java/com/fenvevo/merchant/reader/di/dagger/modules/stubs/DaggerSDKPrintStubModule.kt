package com.fenvevo.merchant.reader.di.dagger.modules.stubs

import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.ReceiptPrintingHelperStub

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

/**
 * Dagger stub module to be used when one does not need to
 * have print related functionality in a module.
 */
@Suppress("unused")
@Module
internal interface DaggerSDKPrintStubModule {

    /**
     * Print helpers resolve to the stub from the print contract, and one instance is shared across
     * the graph.
     */
    @Binds
    @Singleton
    fun bindReceiptPrinterInterface(
        receiptPrinterInterfaceStub: ReceiptPrintingHelperStub,
    ): ReceiptPrintingHelperApi
}
