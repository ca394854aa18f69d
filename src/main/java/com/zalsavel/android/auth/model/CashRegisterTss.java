/*
 * Read-only access to a TssVersion; implementations must also be Parcelable.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

import com.torlatro.android.entities.TssVersion;

public interface CashRegisterTss extends Parcelable {

    TssVersion getVersion();
}
