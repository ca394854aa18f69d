/*
 * Immutable receipt delivery flags for print, email and SMS. The flags are exposed only by
 * ReceiptSettingsImpl, because the interface declares no getters. Values round-trip through a
 * Parcel as three bytes in a fixed order.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class ReceiptSettingsImpl implements ReceiptSettings {

   private final boolean printEnabled;
   private final boolean emailEnabled;
   private final boolean smsEnabled;

   public ReceiptSettingsImpl(boolean printEnabled,
                              boolean emailEnabled,
                              boolean smsEnabled) {
      this.printEnabled = printEnabled;
      this.emailEnabled = emailEnabled;
      this.smsEnabled = smsEnabled;
   }

   public boolean isPrintEnabled() {
      return printEnabled;
   }

   public boolean isEmailEnabled() {
      return emailEnabled;
   }

   public boolean isSmsEnabled() {
      return smsEnabled;
   }

   @Override
   public boolean equals(Object other) {
      // Only another ReceiptSettingsImpl can be equal, because the interface has no getters to
      // compare through. All three flags must match, and null returns false.
      return other instanceof ReceiptSettingsImpl
         && ((ReceiptSettingsImpl) other).isPrintEnabled() == isPrintEnabled()
         && ((ReceiptSettingsImpl) other).isEmailEnabled() == isEmailEnabled()
         && ((ReceiptSettingsImpl) other).isSmsEnabled() == isSmsEnabled();
   }

   @Override
   public int hashCode() {
      // Covers the same three flags that equals compares.
      return Objects.hash(printEnabled, emailEnabled, smsEnabled);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(@NonNull Parcel parcel, int flags) {
      // Order is print, email, SMS, one byte each with 1 for true and 0 for false; the Parcel
      // constructor reads them back in the same order.
      parcel.writeByte(isPrintEnabled() ? (byte) 1 : (byte) 0);
      parcel.writeByte(isEmailEnabled() ? (byte) 1 : (byte) 0);
      parcel.writeByte(isSmsEnabled() ? (byte) 1 : (byte) 0);
   }

   public ReceiptSettingsImpl(@NonNull Parcel parcel) {
      // A nonzero byte restores true; for example, bytes 1, 0, 1 give print and SMS on and email
      // off.
      printEnabled = parcel.readByte() != 0;
      emailEnabled = parcel.readByte() != 0;
      smsEnabled = parcel.readByte() != 0;
   }

   public static final Creator<ReceiptSettingsImpl> CREATOR = new Creator<ReceiptSettingsImpl>() {
      public ReceiptSettingsImpl createFromParcel(@NonNull Parcel in) {
         return new ReceiptSettingsImpl(in);
      }

      public ReceiptSettingsImpl[] newArray(int size) {
         return new ReceiptSettingsImpl[size];
      }
   };
}
