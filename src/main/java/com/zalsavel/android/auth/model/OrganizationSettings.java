/*
 * Parcelable grouping of three settings objects, each reached through its own getter.
 */
package com.zalsavel.android.auth.model;

import android.os.Parcelable;

public interface OrganizationSettings extends Parcelable {

    VenmoQrcSettings getVenmoQrcSettings();

    PayPalQrcSettings getPayPalQrcSettings();

    AlipayQrcSettings getAlipayQrcSettings();
}
