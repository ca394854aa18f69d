/*
 * Marker type that carries only Parcelable's contract and declares no getters.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

public interface CustomersSettings extends Parcelable {

}
