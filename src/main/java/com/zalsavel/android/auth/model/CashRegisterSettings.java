package com.zalsavel.android.auth.model;

import android.os.Parcelable;

import com.torlatro.android.entities.TssOptInOut;

/**
 * Exposes the TssOptInOut setting; implementations must also be Parcelable.
 */
public interface CashRegisterSettings extends Parcelable {

    TssOptInOut getTss();
}
