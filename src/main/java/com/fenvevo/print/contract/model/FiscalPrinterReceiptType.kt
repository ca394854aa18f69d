package com.fenvevo.print.contract.model

/**
 * The kind of receipt a fiscal printer is asked to print.
 */
enum class FiscalPrinterReceiptType {
    SALE,
}
