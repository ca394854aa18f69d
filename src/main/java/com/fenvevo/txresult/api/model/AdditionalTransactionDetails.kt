package com.fenvevo.txresult.api.model

import android.os.Parcelable

/**
 * Details shown under the amount of a successful transaction (tip, or cash paid and change).
 */
interface AdditionalTransactionDetails : Parcelable
