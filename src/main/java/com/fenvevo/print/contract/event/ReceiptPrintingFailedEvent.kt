package com.fenvevo.print.contract.event

import com.fenvevo.print.contract.model.FailureReason

/**
 * Posted on the event bus when printing a receipt failed.
 */
class ReceiptPrintingFailedEvent(val reason: FailureReason)
