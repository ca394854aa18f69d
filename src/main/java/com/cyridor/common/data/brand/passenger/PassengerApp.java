/*
 * Per-company configuration for a passenger app: an enabled flag, the owning company id, a
 * timestamp and an AppConfig that holds image assets and branding settings. The constructors
 * chain, so a newly built PassengerApp has an AppConfig. That AppConfig has an empty asset map and
 * a BrandingSettings, whose provider lists, formats and ui are in turn already created. The Asset
 * enum pairs each named image slot with its class.
 */
package com.cyridor.common.data.brand.passenger;

import com.cyridor.common.data.brand.asset.ImageAsset;
import com.cyridor.common.data.settings.FormatSettings;
import com.cyridor.common.data.settings.UiSettings;

import java.util.ArrayList;
import java.util.HashMap;

import app.dispatch3.GeoPoint;

public class PassengerApp {

    public String id;

    /**
     * Apps start enabled, while the other top-level fields stay null or zero until they are
     * assigned.
     */
    public boolean enabled = true;

    public int company_id;

    public AppConfig app_config;

    public int timestamp;

    /**
     * Creates the AppConfig eagerly; the nested constructors it triggers build the rest of the
     * configuration tree.
     */
    public PassengerApp() {

        app_config = new AppConfig();
    }

    /**
     * Each constant carries the Class of its asset and a scale flag; both slots use ImageAsset.
     */
    public enum Asset {
        drawer_logo(ImageAsset.class, true), toolbar_logo(ImageAsset.class, true);

        public final Class<?> type;
        public final boolean scale;

        // the scale argument is not used; every asset is scaled
        Asset(Class<?> type, boolean scale) {

            this.type = type;

            this.scale = true;
        }
    }

    public static class AppConfig {

        /**
         * Keyed by string; on a new AppConfig the map is empty rather than null.
         */
        public HashMap<String, ImageAsset> assets;

        public BrandingSettings settings;

        public AppConfig() {

            assets = new HashMap<>();

            settings = new BrandingSettings();
        }
    }

    public static class BrandingSettings {

        public int provideridx;

        public ArrayList<Integer> providers;

        public ArrayList<Integer> external_providers;

        /**
         * Flags without an initializer start false; only message_to_driver_enabled,
         * allow_pickup_panning, show_quotes_including_vat and private_hire_service start true.
         */
        public boolean requires_when;

        public boolean require_destination;

        public boolean set_destination_enabled;

        public boolean require_phone_verification;

        public boolean select_passenger_count;

        public boolean hide_price_before_booking;

        public boolean rate_driver_enabled;

        public boolean custom_user_space;

        public boolean social_sharing_enabled;

        public boolean driver_pictures_enabled;

        public boolean account_booking_filter_by_companyid;

        public boolean account_booking_forced;

        public boolean disable_facebook_login;

        public boolean hail_enabled;

        public boolean asap_disabled;

        public boolean editable_address_field;

        public boolean message_to_driver_enabled = true;

        public boolean select_bags = false;

        public boolean select_wheelchair = false;

        public boolean require_open_session;

        public boolean disable_track_my_ride = false;

        public boolean allow_dropoff_panning = false;

        public boolean allow_pickup_panning = true;

        public boolean autocomplete_poi = false;

        public boolean show_quotes_including_vat = true;

        public boolean use_custom_receipt = false;

        public boolean use_vehicle_class = false;

        public boolean forced_login = false;

        public boolean delivery_service = false;

        public boolean collect_service = false;

        public boolean private_hire_service = true;

        public boolean flex_bus_service = false;

        public boolean disable_account_creation = false;

        /**
         * Defaults to GOOGLE, and MapSource offers only GOOGLE and PELIAS.
         */
        public MapSource map_source = MapSource.GOOGLE;

        /**
         * The only object field that BrandingSettings leaves null after construction, so readers
         * must check it before use.
         */
        public GeoPoint map_center;

        /**
         * The custom strings here start as empty strings rather than null.
         */
        public String custom_registration_url = "";

        public String custom_forgot_password_url = "";

        public String custom_shopping_description = "";

        public String custom_collect_description = "";

        public FormatSettings formats;

        public UiSettings ui;

        /**
         * Creates both provider lists and the format and ui settings, so a new instance can be
         * read without null checks on those fields.
         */
        public BrandingSettings() {

            //defaults
            providers = new ArrayList<>();

            external_providers = new ArrayList<>();

            formats = new FormatSettings();

            ui = new UiSettings();
        }
    }

    public enum MapSource {
        GOOGLE, PELIAS
    }
}
