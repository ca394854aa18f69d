package com.fenvevo.print.contract.event

/**
 * Posted on the event bus when the receipt image to print could not be downloaded.
 */
class ReceiptImageDownloadFailedEvent
