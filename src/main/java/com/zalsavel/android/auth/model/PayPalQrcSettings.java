/*
 * Read-only, Parcelable set of three on/off flags for this payment option.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

public interface PayPalQrcSettings extends Parcelable {
   boolean isEnabled();
   boolean isRefundEnabled();
   boolean isRecurringEnabled();
}
