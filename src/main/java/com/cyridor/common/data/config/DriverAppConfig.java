package com.cyridor.common.data.config;

import com.cyridor.common.data.config.menu.MenuButton;
import com.cyridor.common.data.order.action.ClientNodeAction;
import com.cyridor.common.data.service.ServiceName;
import com.cyridor.common.data.util.Ranges;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field has a default, so a new config, or JSON that leaves fields out, is fully populated.
 */
public class DriverAppConfig {

    public enum DistanceDisplayMode {
        DISTANCE,
        DRIVING_TIME
    }

    public enum AuctionSortMethod {
        DISTANCE,
        EXPIRES
    }

    public enum SoundEffect {
        ALERT_1,
        ALERT_2,
        ALERT_3,
        CANCELED_1,
        NOTICE_1,
        POP_1
    }

    /**
     * Used as map keys for sounds and popups; Jackson writes the constant name, so renaming one
     * orphans stored entries.
     */
    public enum EventTrigger {
        AUCTION_NEW,
        CHAT_NEW_MESSAGE,
        RUN_NEW,
        RUN_CANCELED,
        RUN_NEXT_STOP_CHANGED,
        RUN_NEXT_STOP_CHANGED_LOOP,
        RUN_PASSENGER_COUNT_CHANGED,
        RUN_STOP_ADDED,
        RUN_STOP_REMOVED,
        RUN_OFFER_NEW,
        RUN_OFFER_TICK,
        CLOSE_NODE_REMINDER_LOOP,
    }

    public enum ProximityAction {
        ARRIVE,
        PICKUP,
        CLEARING,
        DROPOFF,
        CANCEL
    }

    /**
     * Used as keys in features.toggles; Jackson writes the constant name, so renaming one orphans
     * stored toggles.
     */
    public enum AppFeature {
        AUCTIONS,
        STREET_PICK,
        GO_AWAY,
        PERMITS,
        SHIFT_HISTORY,
        ZONES,
        SHOW_PRICE_ESTIMATES,
        QUICK_CASHIER,
        LEGACY_CASHIER,
        REQUIRE_SHIFT,
        STRICT_STATES,
        REQUIRE_CONFIRM_PAY_CASH,
        ALARM_BUTTON,
        REQUIRE_OVERLAY_PERMISSION,
        WAIT_TIMER,
    }


    public static class Sound {

        /**
         * Starts empty; a trigger without an entry has no sound settings.
         */
        public HashMap<EventTrigger, SoundEffectSettings> sound_effects = new HashMap<>();

    }

    public static class SoundEffectSettings {

        public SoundEffect sound;
        public int loops = 1;
        public float volume = 1.0f;

    }

    public static class PopupSettings {
        public boolean return_to_foreground = false;
    }

    // Configure menus
    public static class Menus {
        public Menu main_menu = new Menu();
        public Menu quanetro = new Menu();
    }

    public static class Menu {
        public List<MenuButton> custom_buttons = new ArrayList<>();
    }

    // Configure features
    public static class FeatureToggle {
        /**
         * Defaults to true, so a toggle added without setting enabled turns the feature on.
         */
        public boolean enabled = true;
    }

    public static class CustomerAccountFeature {
        // Show ip name and phone in cashier view
        public boolean show_passenger_name = true;
        public boolean show_passenger_phone = true;

        public boolean show_account_number = true;
    }

    public static class ExternalMeterFeature {
        // Include tagged-on external meter info in ping, "meter", "invoice", and "fare estimate" messages
        public boolean ping_on_hire = false;
    }

    public static class ProximityStateOptions {
        // Maximum distance when the state changes button will be automatically enabled
        // Any value <0 = disabled
        public int max_distance = -1;
    }

    public static class ZoneFuturesInfo {
        // Whether "now" or "ASAP" stands between lanes and prebooks
        public boolean show_asap = true;
        public boolean show_prebook = true;
    }

    /**
     * All display options default off except futures, whose asap and prebook rows default on.
     */
    public static class ZoneSummaryFeature {
        public boolean show_nearby = false;
        // Only show nearby zones within this distance from driver's current location
        public int nearby_distance = 1500;
        // Position highest prioritized zones to the top
        public boolean sort_nearby = false;
        // Show child zones in summary
        public boolean hide_children = false;
        // Adv. debug information (example: zone ID)
        public boolean show_debug = false;

        public ZoneFuturesInfo futures = new ZoneFuturesInfo();
    }

    /**
     * Defaults sort by expiry and show pickup distance rather than driving time; a linger time of
     * 60 means one minute.
     */
    public static class AuctionsFeature {
        public AuctionSortMethod sort_method = AuctionSortMethod.EXPIRES;
        public DistanceDisplayMode pickup_distance_mode = DistanceDisplayMode.DISTANCE;
        // Keep an expired auction closed in user's primary view before fading it away (seconds)
        public int post_close_linger_time = 60;
        // Will allow driver to also process auctions that he has responded too (?)
        public boolean close_responded = false;
        // Allow auction-based broadcast offers (those that appear in "auctions" view) to be bid on when driver has a local assignment
        public boolean allow_broadcast_bid_when_busy = true;
    }

    public static class ProximityStateFeature {
        /**
         * Starts empty, so no action has proximity options until one is added.
         */
        public Map<ProximityAction, ProximityStateOptions> actions = new HashMap<>();

    }

    public static class CloseNodeReminderFeature {
        // Whether reminder popups are shown
        public boolean enabled = true;

        // Trigger distance III Reminder shown when driver's distance to node was never within this value before
        public int trigger_distance = 100;

        // Trigger speed III Reminder shown when driver's speed decreases below this value after approaching close to the node
        public int trigger_speed = 10;
        // Force distance III Reminder shown when driver's distance to node was within the value given
        public int force_distance = 400;
    }

    public static class JobQueueFeature {
        public Ranges.IntRange show_days = new Ranges.IntRange(1, 8);
    }

    /**
     * Only show_check_in_countdown defaults to on; every other zone option is opt-in.
     */
    public static class ZoneFeature {
        public boolean check_in_suggestion_enabled = false;
        public int check_in_suggestion_timeout = 10;
        // Default zone for previous check-out is automatically suggested upon check-in
        public boolean prefer_previous_zone = false;
        // Automatically remove driver from zone queue when outside-zone event triggers
        public boolean check_in_when_leaving_zone = false;
        // Show distance to headmost vehicle in the queue
        public boolean show_check_in_distance = false;
        // Show queue check-in position & time remaining
        public boolean show_check_in_countdown = true;
        // Whether to broadcast "workshift busy/free" events on check-in/check-out on zones
        public boolean use_fast_busy_flow = false;
        // Show large busy button in zone view
        public boolean busy_button_in_zone_view = false;
    }

    public static class ReopenNodeFeature {
        public boolean enabled = false;
    }

    public static class PaymentFeature {
        public String custom_external_label = "External payment";
    }

    /**
     * All sub-features start non-null, so nested options can be read without null checks; an
     * explicit null in JSON replaces them with null.
     */
    public static class Features {
        /**
         * A feature with no key here has no toggle; a toggle that is present defaults to enabled.
         */
        public Map<AppFeature, FeatureToggle> toggles = new HashMap<>();
        public ZoneSummaryFeature zone_summary = new ZoneSummaryFeature();
        public AuctionsFeature auctions = new AuctionsFeature();
        public ExternalMeterFeature external_meter = new ExternalMeterFeature();
        public ProximityStateFeature proximity_states = new ProximityStateFeature();
        public CustomerAccountFeature customer_account = new CustomerAccountFeature();
        public ZoneFeature zone = new ZoneFeature();
        public ReopenNodeFeature reopen_node = new ReopenNodeFeature();
        public JobQueueFeature job_queue = new JobQueueFeature();
        public CloseNodeReminderFeature close_node_reminder = new CloseNodeReminderFeature();
        public PaymentFeature payment = new PaymentFeature();
    }

    public static class PreviousStops {
        /**
         * 0 is a limit rather than "disabled": it shows no previous stops.
         */
        public int show_count = -1;  // Set -1 to disable or non-negative to limit the amount stops that are showns
        public int hide_delay = 60; // Minimum delay (in seconds) that is to elapse between showing subsequent previous stops
    }

    /**
     * Defaults: pay on the out action, no run reconciling, previous stops disabled (show_count
     * -1), item prices hidden.
     */
    public static class ServiceOptions {
        // When to execute pay action
        public ClientNodeAction.ClientAction pay_on = ClientNodeAction.ClientAction.out;

        // Reconcile a3 run to available fare data
        // N.B. a3 server does not always give feedback on job/order, and the state of these objects may also otherwise be out of sync (when using feed)
        public boolean reconcile_run = false;

        // Show list of previous stops for driver's reference
        public PreviousStops previous_stops = new PreviousStops();

        // Show item prices in ride details
        public boolean show_item_prices = false;
    }

    /**
     * Read on every constructor call; Arrays.asList gives a fixed-size list, so add or remove
     * throws UnsupportedOperationException.
     */
    public static List<AppFeature> DEFAULT_FEATURES = Arrays.asList(AppFeature.AUCTIONS, AppFeature.STREET_PICK, AppFeature.GO_AWAY, AppFeature.PERMITS, AppFeature.SHIFT_HISTORY, AppFeature.ZONES, AppFeature.SHOW_PRICE_ESTIMATES);

    public Menus menus = new Menus();
    public Features features = new Features();

    // Sound effect options
    public Sound sound = new Sound();

    // Serviceonly options
    public Map<ServiceName, ServiceOptions> service_options = new HashMap<>();

    /**
     * Starts empty; a trigger without an entry has no popup settings.
     */
    public HashMap<EventTrigger, PopupSettings> popups = new HashMap<>();

    /**
     * Only DEFAULT_FEATURES get toggles, each enabled; QUICK_CASHIER, STRICT_STATES and the other
     * unlisted features have no entry until one is added.
     */
    public DriverAppConfig() {
        // Set the required feature flags to defaults
        for (AppFeature feature : DEFAULT_FEATURES) {
            // Each feature gets its own FeatureToggle, so disabling one leaves the others
            // unchanged.
            this.features.toggles.put(feature, new FeatureToggle());
        }
    }
}
