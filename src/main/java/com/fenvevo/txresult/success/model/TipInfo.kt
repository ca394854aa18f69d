/*
 * The tip amount of the transaction, held as text.
 */
package com.fenvevo.txresult.success.model

internal data class TipInfo(val tipAmount: String)
