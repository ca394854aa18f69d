/*
 * Immutable implementation of the three PayPalQrcSettings flags, which round-trips through a
 * Parcel as three bytes in a fixed order.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class PayPalQrcSettingsImpl implements PayPalQrcSettings {

   private final boolean enabled;
   private final boolean refundEnabled;
   private final boolean recurringEnabled;

   public PayPalQrcSettingsImpl(boolean enabled, boolean refundEnabled, boolean recurringEnabled) {
      this.enabled = enabled;
      this.refundEnabled = refundEnabled;
      this.recurringEnabled = recurringEnabled;
   }

   @Override
   public boolean equals(Object other) {
      // Accepts any PayPalQrcSettings implementation, not only this class, and compares the three
      // flags through the interface getters. Null fails the instanceof test and returns false.
      return other instanceof PayPalQrcSettings
         && ((PayPalQrcSettings) other).isEnabled() == isEnabled()
         && ((PayPalQrcSettings) other).isRefundEnabled() == isRefundEnabled()
         && ((PayPalQrcSettings) other).isRecurringEnabled() == isRecurringEnabled();
   }

   @Override
   public int hashCode() {
      // Hashes the same three flags that equals compares, so equal instances share a hash code.
      return Objects.hash(enabled, refundEnabled, recurringEnabled);
   }

   @Override
   public boolean isEnabled() {
      return enabled;
   }

   @Override
   public boolean isRefundEnabled() {
      return refundEnabled;
   }

   @Override
   public boolean isRecurringEnabled() {
      return recurringEnabled;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(@NonNull Parcel parcel, int flags) {
      // Each flag becomes one byte, 1 for true and 0 for false, written as enabled, refund,
      // recurring. The Parcel constructor reads them in this same order, so the two must change
      // together.
      parcel.writeByte(isEnabled() ? (byte) 1 : (byte) 0);
      parcel.writeByte(isRefundEnabled() ? (byte) 1 : (byte) 0);
      parcel.writeByte(isRecurringEnabled() ? (byte) 1 : (byte) 0);
   }

   public PayPalQrcSettingsImpl(@NonNull Parcel parcel) {
      // Any nonzero byte reads as true, so a written 1 restores true and a written 0 restores
      // false.
      enabled = parcel.readByte() != 0;
      refundEnabled = parcel.readByte() != 0;
      recurringEnabled = parcel.readByte() != 0;
   }

   public static final Creator<PayPalQrcSettingsImpl> CREATOR = new Creator<PayPalQrcSettingsImpl>() {
      public PayPalQrcSettingsImpl createFromParcel(@NonNull Parcel in) {
         return new PayPalQrcSettingsImpl(in);
      }

      public PayPalQrcSettingsImpl[] newArray(int size) {
         return new PayPalQrcSettingsImpl[size];
      }
   };
}
