/*
 * Parcelable transaction entries grouped by currency and then by string key, plus the set of
 * supported reader strings; neither collection may be null.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Set;

import com.torlatro.android.entities.CurrencyId;

public interface TransactionConfig extends Parcelable {

   @NonNull
   Map<CurrencyId, Map<String, TransactionConfigEntry>> getConfigByCurrency();

   @NonNull
   Set<String> getSupportedReaders();
}
