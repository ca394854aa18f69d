package com.fenvevo.print.contract.event

/**
 * Posted on the event bus when a receipt was printed.
 */
class ReceiptPrintingSucceededEvent
