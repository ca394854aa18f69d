package com.fenvevo.print.contract.model

import java.io.File

/**
 * Told how downloading a receipt as PDF ended.
 */
interface ReceiptDownloaderListener {
    fun onSuccess(pdfFile: File)

    fun onError(throwable: Throwable)
}
