/*
 * Parcelable data for a success screen: transaction metadata, a BigDecimal total with its currency
 * code string, and optional extra details that default to null.
 */
package com.fenvevo.txresult.api.model

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

@Parcelize
data class TransactionSuccessScreenData(
    val transactionMetaData: TransactionMetaData,
    val totalAmount: BigDecimal,
    val currency: String,
    val additionalTransactionDetails: AdditionalTransactionDetails? = null
) : Parcelable
