/*
 * Parcelable pair of flags: whether this option is enabled and whether its amount may be edited.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

public interface PaymentLinkSettings extends Parcelable {
   boolean isEnabled();
   boolean isAmountEditable();
}
