/*
 * Parcelable pair of amount bounds, either of which may be null.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

public interface TransactionConfigEntry extends Parcelable {

   @Nullable
   Long getMinAmount();

   @Nullable
   Long getMaxAmount();
}
