/*
 * Marker Parcelable type for receipt settings; it declares no methods of its own.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

public interface ReceiptSettings extends Parcelable {
}
