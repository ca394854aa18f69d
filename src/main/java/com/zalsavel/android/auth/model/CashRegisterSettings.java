package com.zalsavel.android.auth.model;

import android.os.Parcelable;

import tss.TssOption;

/**
 * Exposes the TssOption setting; implementations must also be Parcelable.
 */
public interface CashRegisterSettings extends Parcelable {

    TssOption getTss();
}
