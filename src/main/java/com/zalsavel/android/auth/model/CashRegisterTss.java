package com.zalsavel.android.auth.model;

import android.os.Parcelable;

import tss.TssVersion;

/**
 * Exposes the TssVersion; implementations must also be Parcelable.
 */
public interface CashRegisterTss extends Parcelable {

    TssVersion getVersion();
}
