/*
 * Holds per-currency transaction entries keyed by string, a timeout in milliseconds and a set of
 * supported reader strings. The constructor stores the given map and set directly, and
 * getConfigByCurrency re-types the stored map for the interface. writeToParcel flattens the nested
 * map into a Bundle of Bundles keyed by currency text, then writes the timeout and the readers as
 * a string list. The Parcel constructor reads these three in the same order and rebuilds
 * LinkedHashMap and LinkedHashSet instances.
 */
package com.zalsavel.android.auth.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import com.torlatro.android.entities.CurrencyId;

public final class TransactionConfigImpl implements TransactionConfig {

   @NonNull private final Map<CurrencyId, Map<String, TransactionConfigEntryImpl>> configByCurrency;
   private final long timeoutMillis;
   @NonNull private final Set<String> supportedReaders;

   /**
    * The unchecked cast only changes the declared value type of the map; nothing is copied or
    * checked at runtime, so later changes to the caller's map or set show through this object.
    */
   @SuppressWarnings("unchecked")
   public TransactionConfigImpl(@NonNull Map<CurrencyId, ? extends Map<String, TransactionConfigEntryImpl>> configByCurrency,
                                long timeoutMillis,
                                @NonNull Set<String> supportedReaders) {
      this.configByCurrency = (Map<CurrencyId, Map<String, TransactionConfigEntryImpl>>) configByCurrency;
      this.timeoutMillis = timeoutMillis;
      this.supportedReaders = supportedReaders;
   }

   @Override
   public Set<String> getSupportedReaders() {
      return supportedReaders;
   }


   public long getTimeoutMillis() {
      return timeoutMillis;
   }


   @Override
   public boolean equals(Object other) {
      // Compares the nested maps with Map.equals, which uses TransactionConfigEntryImpl.equals for
      // each entry, plus the timeout and the reader set. Iteration order of the maps and the set
      // does not affect the result.
      return other instanceof TransactionConfigImpl
         && ((TransactionConfigImpl) other).getConfigByCurrency().equals(getConfigByCurrency())
         && ((TransactionConfigImpl) other).getTimeoutMillis() == getTimeoutMillis()
         && ((TransactionConfigImpl) other).getSupportedReaders().equals(getSupportedReaders());
   }

   @Override
   public int hashCode() {
      return Objects.hash(configByCurrency, timeoutMillis, supportedReaders);
   }

   // The stored entries are exposed under the interface's entry type.
   @NonNull
   @Override
   @SuppressWarnings("unchecked")
   public Map<CurrencyId, Map<String, TransactionConfigEntry>> getConfigByCurrency() {
      return (Map<CurrencyId, Map<String, TransactionConfigEntry>>) (Map<CurrencyId, ?>) configByCurrency;
   }


   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(@NonNull Parcel parcel, int flags) {
      // One bundle per currency name, each holding the entries under their keys.
      Bundle bundle = new Bundle();
      // Each currency becomes an outer Bundle key through currency.toString(), while the Parcel
      // constructor matches keys against CurrencyId name(). The round trip therefore needs
      // toString to return the name.
      for (Map.Entry<CurrencyId, Map<String, TransactionConfigEntry>> currencyEntryMapEntry : getConfigByCurrency().entrySet()) {
         CurrencyId currency = currencyEntryMapEntry.getKey();
         Map<String, TransactionConfigEntry> readerEntryMap = currencyEntryMapEntry.getValue();
         Bundle readerEntryBundle = new Bundle();
         for (Map.Entry<String, TransactionConfigEntry> entryEntry : readerEntryMap.entrySet()) {
            // Entries are stored under their string keys with putParcelable, which the Parcelable
            // TransactionConfigEntry type allows.
            readerEntryBundle.putParcelable(entryEntry.getKey(), entryEntry.getValue());
         }
         bundle.putBundle(currency.toString(), readerEntryBundle);
      }
      // Write order is bundle, timeout, reader list; the Parcel constructor reads them in the same
      // order.
      parcel.writeBundle(bundle);
      parcel.writeLong(getTimeoutMillis());
      parcel.writeStringList(new ArrayList<>(getSupportedReaders()));
   }

   public TransactionConfigImpl(@NonNull Parcel parcel) {
      // This class's loader lets the Bundle resolve the entry classes stored inside it when its
      // contents are read.
      Bundle configByCurrencyBundle = parcel.readBundle(TransactionConfigImpl.class.getClassLoader());
      Map<CurrencyId, Map<String, TransactionConfigEntryImpl>> configByCurrency = new LinkedHashMap<>();

      for (String currency : configByCurrencyBundle.keySet()) {
         // Each key must equal some CurrencyId constant's name(). Otherwise NoSuchElementException
         // is thrown and unparcelling fails.
         CurrencyId currencyEnum = Arrays.stream(CurrencyId.values()).filter(c -> c.name().equals(currency)).findFirst()
            .orElseThrow(() -> new NoSuchElementException("Array contains no element matching the predicate."));
         Bundle readerEntryBundle = configByCurrencyBundle.getBundle(currency);
         Map<String, TransactionConfigEntryImpl> readerEntryMap = new LinkedHashMap<>();
         for (String entry : readerEntryBundle.keySet()) {
            // requireNonNull throws NullPointerException if a key holds no entry. The result is
            // cast to TransactionConfigEntryImpl, so an entry of another implementation fails on
            // read.
            TransactionConfigEntryImpl entryEntry = Objects.requireNonNull(readerEntryBundle.getParcelable(entry));
            readerEntryMap.put(entry, entryEntry);
         }
         configByCurrency.put(currencyEnum, readerEntryMap);

      }
      this.configByCurrency = configByCurrency;
      this.timeoutMillis = parcel.readLong();
      // createStringArrayList rebuilds the list written by writeToParcel, and LinkedHashSet keeps
      // its order; for example, readers written as ["A", "B"] come back as a set iterating A, then
      // B.
      this.supportedReaders = new LinkedHashSet<>(parcel.createStringArrayList());
   }

   public static final Parcelable.Creator<TransactionConfigImpl> CREATOR = new Parcelable.Creator<TransactionConfigImpl>() {
      public TransactionConfigImpl createFromParcel(@NonNull Parcel in) {
         return new TransactionConfigImpl(in);
      }

      public TransactionConfigImpl[] newArray(int size) {
         return new TransactionConfigImpl[size];
      }
   };
}
