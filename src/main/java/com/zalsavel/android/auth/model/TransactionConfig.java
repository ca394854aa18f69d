package com.zalsavel.android.auth.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Set;

import currency.Currency;

/**
 * Amount limits keyed by currency and then by string, plus supported reader names.
 */
public interface TransactionConfig extends Parcelable {

   @NonNull
   Map<Currency, Map<String, TransactionConfigEntry>> getConfigByCurrency();

   @NonNull
   Set<String> getSupportedReaders();
}
