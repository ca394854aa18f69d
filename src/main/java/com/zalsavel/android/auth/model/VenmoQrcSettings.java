/*
 * Parcelable settings contract that exposes a single flag through isQrcEnabled.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

public interface VenmoQrcSettings extends Parcelable {

    boolean isQrcEnabled();
}
