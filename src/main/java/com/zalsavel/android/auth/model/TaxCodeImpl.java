/*
 * Immutable code and name pair for a tax code, parcelled as two strings in a fixed order.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class TaxCodeImpl implements TaxCode {

   private final String code;
   private final String name;

   public TaxCodeImpl(String code,
                        String name) {
      this.code = code;
      this.name = name;
   }

   public String getCode() {
      return code;
   }

   public String getName() {
      return name;
   }

   @Override
   public boolean equals(Object other) {
      // Only another TaxCodeImpl can be equal. Objects.equals lets a null code or name compare
      // equal to null on the other side.
      return other instanceof TaxCodeImpl
         && Objects.equals(((TaxCodeImpl) other).getCode(), getCode())
         && Objects.equals(((TaxCodeImpl) other).getName(), getName());
   }

   @Override
   public int hashCode() {
      return Objects.hash(code, name);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(@NonNull Parcel parcel, int flags) {
      // writeString accepts null and readString returns it as null, so a null code or name
      // survives the round trip. The code is written first and must be read first.
      parcel.writeString(getCode());
      parcel.writeString(getName());
   }

   public TaxCodeImpl(@NonNull Parcel parcel) {
      code = parcel.readString();
      name = parcel.readString();
   }

   public static final Parcelable.Creator<TaxCodeImpl> CREATOR = new Parcelable.Creator<TaxCodeImpl>() {
      public TaxCodeImpl createFromParcel(@NonNull Parcel in) {
         return new TaxCodeImpl(in);
      }

      public TaxCodeImpl[] newArray(int size) {
         return new TaxCodeImpl[size];
      }
   };
}
