/*
 * Per-provider branding: boolean switches for booking and app features, a map center point, and
 * format and UI settings that are built with the instance, so a new instance has both non-null.
 */
package com.cyridor.common.data.settings;

import app.dispatch3.GeoPoint;

public class BrandingSettings {
    public int provideridx;

    public boolean require_phone_verification;
    public boolean account_booking_forced;
    public boolean account_booking_filter_by_companyid;
    public boolean asap_disabled;
    public boolean requires_when;
    public boolean require_destination;
    public boolean hide_price_before_booking;
    public boolean set_destination_enabled;
    public boolean hail_enabled;
    public boolean require_open_session;
    public boolean social_sharing_enabled;
    public boolean rate_driver_enabled;
    public boolean driver_pictures_enabled;

    public FormatSettings formats = new FormatSettings();

    public GeoPoint map_center;
    public UiSettings ui = new UiSettings();
}
