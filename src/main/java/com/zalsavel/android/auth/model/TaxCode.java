/*
 * Marker Parcelable type for a tax code; it declares no methods of its own.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

public interface TaxCode extends Parcelable {
}
