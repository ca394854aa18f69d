/*
 * The cash paid and the cash back, each held as text.
 */
package com.fenvevo.txresult.success.model

internal data class CashInfo(val cashPaid: String, val cashBack: String)
