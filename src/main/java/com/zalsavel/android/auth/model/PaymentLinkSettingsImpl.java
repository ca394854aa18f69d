/*
 * Immutable implementation of the two PaymentLinkSettings flags, parcelled as two bytes in a fixed
 * order.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class PaymentLinkSettingsImpl implements PaymentLinkSettings {

   private final boolean enabled;
   private final boolean amountEditable;

   public PaymentLinkSettingsImpl(boolean enabled, boolean amountEditable) {
      this.enabled = enabled;
      this.amountEditable = amountEditable;
   }

   @Override
   public boolean equals(Object other) {
      // Compares against any PaymentLinkSettings implementation through its getters, so another
      // class reporting the same two flags counts as equal here. Null or other types return false.
      return other instanceof PaymentLinkSettings
         && ((PaymentLinkSettings) other).isEnabled() == isEnabled()
         && ((PaymentLinkSettings) other).isAmountEditable() == isAmountEditable();
   }

   @Override
   public int hashCode() {
      return Objects.hash(enabled, amountEditable);
   }

   @Override
   public boolean isEnabled() {
      return enabled;
   }

   @Override
   public boolean isAmountEditable() {
      return amountEditable;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(@NonNull Parcel parcel, int flags) {
      // Writes enabled, then amountEditable, as one byte each, 1 for true and 0 for false; the
      // Parcel constructor must read them in this order.
      parcel.writeByte(isEnabled() ? (byte) 1 : (byte) 0);
      parcel.writeByte(isAmountEditable() ? (byte) 1 : (byte) 0);
   }

   public PaymentLinkSettingsImpl(@NonNull Parcel parcel) {
      // Any nonzero byte is treated as true.
      enabled = parcel.readByte() != 0;
      amountEditable = parcel.readByte() != 0;
   }

   public static final Parcelable.Creator<PaymentLinkSettingsImpl> CREATOR = new Parcelable.Creator<PaymentLinkSettingsImpl>() {
      public PaymentLinkSettingsImpl createFromParcel(@NonNull Parcel in) {
         return new PaymentLinkSettingsImpl(in);
      }

      public PaymentLinkSettingsImpl[] newArray(int size) {
         return new PaymentLinkSettingsImpl[size];
      }
   };
}
