/*
 * Read-only view of three flags; every implementation must also be Parcelable.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

public interface KlarnaInStoreSettings extends Parcelable {

    boolean isEnabled();

    boolean isCheckoutEnabled();

    boolean isActivated();
}
