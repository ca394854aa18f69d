/*
 * Immutable entry holding optional minimum and maximum amounts and a description. writeToParcel
 * writes the two boxed Longs with writeValue, which also carries null, and then the description as
 * a string. The Parcel constructor reads the three back in the same order and turns anything that
 * is not a Long into null.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class TransactionConfigEntryImpl implements TransactionConfigEntry {

   /**
    * The bounds are boxed Longs so each can be null; the description is not checked and may also
    * be null.
    */
   private final Long minAmount;
   private final Long maxAmount;
   private final String description;

   public TransactionConfigEntryImpl(Long minAmount,
                                     Long maxAmount,
                                     String description) {
      this.minAmount = minAmount;
      this.maxAmount = maxAmount;
      this.description = description;
   }

   @Nullable
   @Override
   public Long getMinAmount() {
      return minAmount;
   }

   public String getDescription() {
      return description;
   }

   @Override
   public boolean equals(Object other) {
      // Only another TransactionConfigEntryImpl can be equal. All three fields, including the
      // description, are compared with Objects.equals, so entries with the same bounds but
      // different descriptions are not equal.
      return other instanceof TransactionConfigEntryImpl
         && Objects.equals(((TransactionConfigEntryImpl) other).getMinAmount(), getMinAmount())
         && Objects.equals(((TransactionConfigEntryImpl) other).getMaxAmount(), getMaxAmount())
         && Objects.equals(((TransactionConfigEntryImpl) other).getDescription(), getDescription());
   }

   @Override
   public int hashCode() {
      return Objects.hash(minAmount, maxAmount, description);
   }

   @Nullable
   @Override
   public Long getMaxAmount() {
      return maxAmount;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(@NonNull Parcel parcel, int flags) {
      parcel.writeValue(getMinAmount());
      parcel.writeValue(getMaxAmount());
      parcel.writeString(getDescription());
   }

   public TransactionConfigEntryImpl(@NonNull Parcel parcel) {
      // long.class.getClassLoader() returns null because primitive types have no loader; readValue
      // reads a Long without one.
      Object minAmount = parcel.readValue(long.class.getClassLoader());
      // A null written by writeValue comes back as null and fails instanceof, which leaves the
      // bound null. A written 500L comes back as Long 500.
      this.minAmount = minAmount instanceof Long ? (Long) minAmount : null;
      Object maxAmount = parcel.readValue(long.class.getClassLoader());
      this.maxAmount = maxAmount instanceof Long ? (Long) maxAmount : null;
      this.description = parcel.readString();
   }

   public static final Creator<TransactionConfigEntryImpl> CREATOR = new Creator<TransactionConfigEntryImpl>() {
      public TransactionConfigEntryImpl createFromParcel(@NonNull Parcel in) {
         return new TransactionConfigEntryImpl(in);
      }

      public TransactionConfigEntryImpl[] newArray(int size) {
         return new TransactionConfigEntryImpl[size];
      }
   };
}
