/*
 * Holds the driver's login session and the company configuration that comes with it. A login call
 * moves sessionState to 3. The matching reply in ServerCallback builds a UserIdentity and calls
 * setSession, which resets per-session state, applies the session info and cached company extras,
 * starts a five-minute ping and fires further requests. Their replies come back through
 * ServerCallback or VehicleCallback, which pick the handling by route. Each state change reaches
 * the registered SessionListeners as an integer event code. The server clock offset is static, so
 * every instance and serverTimeMillis share it.
 */
package app.jobs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.api.v2.ZoneApiTypes;
import com.cyridor.common.data.cobanking.DispatchAccountStatus;
import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.config.tags.CustomTagsDisplayInfo;
import com.cyridor.common.data.evact.EvActConfig;
import com.cyridor.common.data.user.ShiftBlock;
import com.cyridor.common.data.user.connection.PingResponse;
import com.cyridor.common.data.workshift.inspection.InspectionResult;
import com.cyridor.common.driver.JobAutoStates;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.BasicMessagePopupActivity;
import com.cyridor.dispatch.activity.GenericPopupActivity;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.data.inspection.Inspections;
import com.cyridor.driver.data.permit.PermitsResponse;
import com.cyridor.driver.shift.data.ShiftRules;
import com.cyridor.driver.sip.SipAccountSettings;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import actions.ActionParser;
import api.ApiRoute;
import app.callback.ApiCallback;
import app.callback.ErrorToaster;
import app.chat.ChatMessage;
import app.dispatch3.HideFlags;
import app.dispatch3.Shift;
import app.dispatch3.User;
import app.dispatch3.UserIdentity;
import app.dispatch3.VehicleInfo;
import app.dispatch3.VehicleStatus;
import app.galmemex.DispatchDatabase;
import app.geo.LocationSource;
import app.geo.UnitFormatter;
import app.keys.KeyAction;
import app.keys.KeyBindings;
import app.keys.KeyMap;
import app.serialize.CrashReporter;
import app.serialize.JsonMapper;
import app.tags.TagStyles;
import app.throttle.TimeFormats;
import appupdate.ApkUpdater;
import dispatch.DispatchApi;
import dispatch.ServerRegistry;
import dispatch.UserApi;
import verify.ConnectionVerifier;
import maps2.MapsProxyFactory;
import meter.units.UnitSystem;
import netstats.TrafficSample;
import netstats.TrafficSampler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pub.devrel.easypermissions.EasyPermissions;

public class SessionManager implements ErrorToaster.StatusListener, LocationSource.UpdateListener {
    /**
     * Smallest round-trip latency seen so far, in milliseconds. updateSyncOffset only accepts an
     * offset measured faster than this and then lowers it to that latency. Each login resets it to
     * 5000, so a first sample under 5000 ms is taken.
     */
    static long syncInterval = 5000;
    /**
     * Milliseconds to add to the local clock to get server time, as computed by updateSyncOffset;
     * zero until a login reply carries a timestamp.
     */
    static long syncOffset = 0;

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    DriverApp app;

    DispatchDatabase database;
    DispatchApi dispatchApi;
    UserApi userApi;

    public SipAccountSettings sipAccount;
    /**
     * Operation names from the GET_MYUSERINFO reply; replaced on each such reply.
     */
    OpsList userInfo;

    /**
     * Display styles for custom tags, reloaded by applyCompanyInfo whenever company info is
     * applied.
     */
    TagStyles tagsDisplay = new TagStyles();

    /**
     * Shift block from the last shift start info, read by getShiftBlockState; an empty holder
     * means the answer is still pending.
     */
    private ShiftBlockHolder shiftBlockHolder = new ShiftBlockHolder();

    /**
     * Identity of the logged-in user, or null when logged out; isLoggedIn, hasSession,
     * getSessionStatus and most requests test it.
     */
    UserIdentity session = null;

    int retryCount = 0;

    static private int messageCounter = 0;

    // 1 = logged in, 2 = logged out, 3 = login in progress
    int sessionState = 2;

    VehicleStatus pendingZone = null;

    /**
     * Vehicles from the last available-vehicles request, filled by VehicleCallback. It is separate
     * from vehicleInfoById, which comes from the company extras.
     */
    ArrayList<VehicleInfo> vehicleInfos = new ArrayList<>();

    /**
     * Vehicle infos keyed by vehicle id, rebuilt from the "vinfos" array each time
     * applyCompanyInfo runs with a non-null response.
     */
    HashMap<Integer, VehicleInfo> vehicleInfoById = new HashMap<>();

    /**
     * Receivers of the numeric session events. addListener skips duplicates, and notifyListeners
     * calls them in registration order on the caller's thread.
     */
    ArrayList<SessionListener> listeners = new ArrayList<>();

    /**
     * Set by the GET_MYDRIVERINFO reply and cleared by setSession, so it is null between a login
     * and that reply.
     */
    User driverInfo = null;

    /**
     * Replaced by parseAppConfig from the login reply's "app_config"; setSession does not reset
     * it.
     */
    DriverAppConfig appConfig = new DriverAppConfig();


    /**
     * Whether the SIP phone is enabled for this user, set by applySipSettings and cleared by
     * resetSip.
     */
    private boolean active = false;

    private ServerCallback serverCallback = new ServerCallback();
    private VehicleCallback vehicleCallback = new VehicleCallback();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this manager; the ping runnable and the location check run there.
     */
    Handler handler = new Handler();

    /**
     * Last parsed ping reply; cleared when a session starts and set again when POST_PING succeeds.
     */
    PingResponse pingResponse = null;

    /**
     * 0 when idle and 1 while the available vehicles are being requested; loadAvailableVehicles
     * only starts a request from 0.
     */
    int vehicleLoadState = 0;

    private KeyMap keyMap = new KeyMap();

    /**
     * JWTs keyed by audience, reused by requestToken until close to expiry and cleared on every
     * session change.
     */
    private HashMap<String, JwtToken> jwtCache = new HashMap<>();


    /**
     * Both API clients report through the app's error toaster, and this manager registers on it so
     * that status changes reach onStatus.
     */
    public SessionManager(DriverApp app, DispatchDatabase database, ShiftDurationAlerts shiftAlerts, TrafficSampler usageProvider) {
        this.app = app;
        this.database = database;
        this.shiftAlerts = shiftAlerts;

        dispatchApi = new DispatchApi(app.getErrorToaster());
        userApi = new UserApi(app.getErrorToaster());
        app.getErrorToaster().addListener(this);

        // The first id is computed here; getDeviceId computes it again later when it is shorter
        // than six characters, as when phone-state permission was missing.
        deviceId = computeDeviceId();
        this.usageProvider = usageProvider;
        analytics = FirebaseAnalytics.getInstance(app);
    }

    ShiftDurationAlerts shiftAlerts;


    /**
     * Sends a ping every five minutes while logged in. It reposts itself on each run, and
     * setSession removes it before posting again, so at most one copy is queued after each session
     * change.
     */
    Runnable periodicRunnable = new Runnable() {

        @Override
        public void run() {
            userApi.ping(serverCallback, null);
            // 300000 ms is five minutes, the same delay setSession uses for the first ping.
            handler.postDelayed(periodicRunnable, 300000);
            app.onPing();
        }
    };


    /**
     * Replaced with a fresh instance by every setSession call, so references taken before a login
     * point to the old settings.
     */
    private SessionConfig sessionConfig = new SessionConfig();

    final TrafficSampler usageProvider;
    final FirebaseAnalytics analytics;
    /**
     * Traffic sample started when a session begins; reportUsage sends and clears it when the
     * session ends.
     */
    TrafficSample usageStats = null;

    /**
     * Logs one analytics event per session with traffic in mebibytes and duration in hours.
     * Example: 2 hours with 30 MiB sent and 90 MiB received gives TxMb 30, RxMb 90, Duration 2 and
     * MbPerHour (30 + 90) / 2 = 60; the rate is only added above half an hour.
     */
    private void reportUsage() {
        if (usageStats != null) {
            // 3600000 ms per hour and 1048576 bytes per mebibyte.
            double duration = usageStats.getElapsedMillis() / 3600000.0;
            double tx = usageStats.getTxBytes() / 1048576.0;
            double rx = usageStats.getRxBytes() / 1048576.0;
            Bundle bundle = new Bundle();
            bundle.putDouble("TxMb", tx);
            bundle.putDouble("RxMb", rx);
            bundle.putDouble("Duration", duration);
            if (duration > 0.5) {
                bundle.putDouble("MbPerHour", (tx + rx) / duration);
            }
            analytics.logEvent("SessionUsage", bundle);
            // Cleared so that a second end of session does not report the same sample again.
            usageStats = null;
        }
    }

    public Inspections getInspections() {
        return sessionConfig.inspections;
    }

    InspectionResult currentInspection;
    InspectionResult pendingInspection;


    /**
     * Merges a company extras reply into the extras stored for the company and saves the result.
     * "vinfos" entries are merged by vehicle id, and every other key of the reply, "ts" included,
     * overwrites the stored value. Returns the merged object, or null when logged out or when a
     * JSON step fails, such as a reply without "ts"; in that case nothing is saved.
     */
    private JsonObject2 mergeCompanyExtras(JsonObject2 opt) {
        try {
            if (session != null) {
                AtomicLong timestamp = new AtomicLong(0L);
                // The timestamp argument receives a value from the database call, but it is not
                // read afterwards in this method.
                JsonObject2 extras = database.loadUserJson(session.companyId, 0, "extras", timestamp);
                if (extras == null) {
                    extras = new JsonObject2();
                }
                Iterator<String> keys = opt.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals("vinfos")) {
                        // Stored and new vehicle lists are combined rather than replaced, so a
                        // reply holding only some vehicles keeps the others.
                        JsonArray newVehicles = mergeVehicleInfos(extras.optArray("vinfos"), opt.optArray(key));
                        extras.putArray("vinfos", newVehicles);
                    } else {
                        Object value = opt.opt(key);
                        extras.put(key, value);
                    }
                }

                database.saveUserJson(session.companyId, 0, "extras", extras, opt.getLong("ts"));
                return extras;
            }
        } catch (JsonException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the union of both lists keyed by vehicle id, where an entry in _new replaces one in
     * old with the same id. Example: old ids 3 and 5 plus new id 5 gives ids 3 and 5, with 5 taken
     * from _new. A null or empty _new returns old unchanged, which may itself be null. The result
     * follows HashMap iteration order, not input order, and entries that fail to parse are
     * skipped.
     */
    private JsonArray mergeVehicleInfos(JsonArray old, JsonArray _new) {
        if ((_new == null) || (_new.length() == 0)) {
            return old;
        }

        /*
         *  Vehicle ids are unique, so key by them and the most recent always overrides the
         *  previous values using a hashmap. First we add the old vehicles, and then overwrite
         *  with the new ones.
         */
        JsonArray result = new JsonArray();
        HashMap<Integer, VehicleInfo> vehiclesById = new HashMap<>();
        for (int i = 0; (old != null) && (i < old.length()); ++i) {
            try {
                VehicleInfo vinfo = new VehicleInfo(old.getObject(i));
                vehiclesById.put(vinfo.vehicleId, vinfo);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < _new.length(); ++i) {
            try {
                VehicleInfo vinfo = new VehicleInfo(_new.getObject(i));
                vehiclesById.put(vinfo.vehicleId, vinfo);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        for (VehicleInfo vinfo : vehiclesById.values()) {
            try {
                result.put(vinfo.toJson());
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Event codes used in this class: 1 session started, 2 ended, 5 vehicle data changed, 8 login
     * sent, 9 login cancelled, 10 login failed with the error code as param, 11 identity or driver
     * info changed, 12 fare config, 13 shift block, 14 session info applied, 15 ping reply.
     * Listeners run synchronously on the calling thread.
     */
    private void notifyListeners(int event, Object param) {
        for (SessionListener listener : listeners) {
            listener.onEvent(event, param);
        }
    }

    private static void afterLogin() {

    }

    /**
     * Local clock corrected by the offset from updateSyncOffset; it equals the local clock until a
     * login reply has set the offset.
     */
    public static long serverTimeMillis()  {
        return System.currentTimeMillis() + syncOffset;
    }

    /**
     * A null json resets to defaults, while a parse failure keeps the previous config and only
     * logs the error.
     */
    private void parseAppConfig(JsonObject2 json)  {
        if (json != null) {
            try {
                appConfig = CommonJSONMapper.get().readValue(json.toString(), DriverAppConfig.class);
            } catch (IOException e) {
                log.info("Failed to parse driver app config", e);
            }
        } else {
            appConfig = new DriverAppConfig();
        }
    }

    /**
     * Reads "key_map" from the login's driver_data; without it, every KeyAction keeps its built-in
     * key codes. It runs after setSession has reset keyMap, so if mapping returns null the fresh
     * default KeyMap stays.
     */
    private void parseKeyMap(JsonObject2 json) {
        JsonObject2 keymap = null;
        if (json != null) {
            keymap = json.optObject("key_map");
        }
        if (keymap == null) {
            // fall back to the built-in key codes of every action
            keymap = new JsonObject2();
            for (KeyAction action : KeyAction.values()) {
                try {
                    keymap.put(action.name(), new JsonArray(action.getKeyCodes()));
                } catch (JsonException e) {
                    // ignore
                }
            }
        }

        KeyBindings bindings = JsonMapper.fromJsonNode(keymap, KeyBindings.class);
        if (bindings != null) {
            this.keyMap = bindings.toKeyMap();
        }
    }


    /**
     * Shows the server's login message in a popup and also stores it in the inbox as a message
     * from "Central"; null or blank text does nothing.
     */
    private void showLoginMessage(String text) {
        if (text == null) {
            return;
        }
        text = text.trim();
        if (text.length() > 0) {
            Intent intent = new Intent(app.getApplicationContext(), DriverApp.resolveAlias(BasicMessagePopupActivity.class));
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND;
            intent.addFlags(flags);
            intent.putExtra("msgtext", text);
            app.startActivity(intent);
            ChatMessage message = new ChatMessage(-1, "Central", text, null, System.currentTimeMillis());
            // Local messages get decreasing negative ids: -1, -2 and so on. The counter is static,
            // so it keeps counting across sessions and instances.
            message.id = --messageCounter;
            message.senderRole = 2;
            app.getInboxManager().addMessage(false, message);
        }
    }

    /**
     * Applies company extras taken from the cache or from a server reply; a null response leaves
     * everything as it was. Event dispatcher, shift rules, inbox templates, vehicle infos and tag
     * styles are reset before each is applied, so a key missing from the reply clears that
     * feature. Zones are only replaced when "zones" is present.
     */
    private void applyCompanyInfo(JsonObject2 response)  {

        if (response != null) {

            JsonObject2 evactJson = response.optObject("evact");

            // Cleared first so that a failed or absent "evact" leaves no dispatcher from an
            // earlier config.
            app.setEventDispatcher(null);
            if (evactJson != null) {
                try {
                    EvActConfig config = CommonJSONMapper.get().readValue(evactJson.toString(), EvActConfig.class);
                    app.setEventDispatcher(app.getEventBus().createDispatcher(config));
                } catch (Exception e) {
                    CrashReporter.logError("Unable to create ActionManager from EvActConfig.", e);
                    e.printStackTrace();
                }
            }

            JsonObject2 shiftConfig = response.optObject("shift_rules");
            shiftAlerts.setShiftRules(null);
            if (shiftConfig != null) {
                try {
                    ShiftRules config = CommonJSONMapper.get().readValue(shiftConfig.toString(), ShiftRules.class);
                    // Rules that are not active are dropped, leaving shiftAlerts with none.
                    if (config.active) {
                        shiftAlerts.setShiftRules(config);
                    }
                } catch (Exception e) {
                    CrashReporter.logError("Unable to create ActionManager from EvActConfig.", e);
                    e.printStackTrace();
                }
            }


            JsonArray zones = response.optArray("zones");
            if (zones != null) {
              app.getZoneTracker().setZones(zones);
            }


            app.getInboxManager().clearTemplates();
            JsonObject2 im_tmpl = response.optObject("im_tmpl");
            if (im_tmpl != null) {
                app.getInboxManager().loadTemplates(im_tmpl);
                app.getInboxManager().loadPermissions(im_tmpl);
            }

            // Rebuilt from scratch; a vehicle that fails to parse is skipped and the rest still
            // load.
            vehicleInfoById.clear();
            JsonArray vinfos = response.optArray("vinfos");
            if (vinfos != null) {
                for (int i = 0; i < vinfos.length(); ++i) {
                    try {
                        VehicleInfo vi = new VehicleInfo(vinfos.getObject(i));

                        vehicleInfoById.put(vi.vehicleId, vi);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            }
            JsonObject2 tags = response.optObject("tags_info");
            CustomTagsDisplayInfo displayInfo = new CustomTagsDisplayInfo();
            if (tags != null) {
                try {
                    displayInfo = JsonMapper.fromJsonNode(tags, CustomTagsDisplayInfo.class);
                } catch (Exception e) {
                    log.warn("Failed to set tag display infos", e);
                }
            }

            // The default display info is loaded when "tags_info" is absent or fails to map.
            tagsDisplay.load(displayInfo);
        }
    }

    /**
     * Copies the company's session info into sessionConfig, then updates the global unit
     * formatter, the time formats and the fare config, and fires event 14; a null json changes
     * nothing. Integer flags become booleans by comparing with 0, and several options are copied
     * into alias fields that other code reads.
     */
    private void applySessionInfo(JsonObject2 json)  {
        if (sessionConfig != null && json != null) {
            sessionConfig.chatServer = json.optStringOrNull("chat_server");
            if (sessionConfig.chatServer == null) {
                // The exception is unchecked, so the remaining fields stay unset and it passes
                // through the JsonException handlers of the callers.
                throw new RuntimeException("chat_server field is empty.");
            }
            sessionConfig.apiServer = json.optString("api_server", "");

            String mapProxyServer = json.optStringOrNull("maps_proxy_server");
            // A null proxy server is passed as is to the factory.
            DriverApp.initMapsLoader(MapsProxyFactory.create(mapProxyServer));

            sessionConfig.driverWebOrigin = json.optString("driver_web_origin", "");

            // refreshCompanyInfo compares against this to skip refetches that are not newer;
            // without "ts", the current server time is used.
            sessionConfig.timestamp = json.optLong("ts", serverTimeMillis());
            sessionConfig.driverAddJob = 0 != json.optInt("driveraddjob");
            sessionConfig.driverEditJob = 0 != json.optIntWithDefault("drivereditjob", 1);
            sessionConfig.anonVehicles = 0 != json.optInt("anon_vehicles");

            sessionConfig.legacyMeter = json.optBoolean("legacy_meter", false);
            sessionConfig.newMeterUi = json.optBoolean("new_meter_ui", false);
            sessionConfig.disableTips = json.optBoolean("disable_tips", false);
            sessionConfig.addStops = json.optBoolean("add_stops", false);
            sessionConfig.emailReports = json.optBoolean("email_reports", false);

            sessionConfig.jobsmsFlags = json.optIntWithDefault("jobsmsflags", 0);
            sessionConfig.zoneCheckin = 0 != json.optInt("zone_checkin");
            sessionConfig.zoneStickiness = (float) json.optDouble("zone_stickyness", 0.0);
            sessionConfig.showDriverDashboard = 0 != json.optInt("show_driver_dashboard");
            sessionConfig.streetPickClientInfo = 0 != json.optIntWithDefault("allow_street_pick_client_info", 0);
            sessionConfig.clPhone = 0 != json.optIntWithDefault("cl_phone", 1);
            sessionConfig.priceZeroes = 0 != json.optIntWithDefault("price_input_zeroes", 0);
            sessionConfig.flags = json.optIntWithDefault("flags", 0);
            sessionConfig.extFlags = json.optIntWithDefault("extflags", 0);
            // The server sends seconds; for example, 30 becomes 30000 ms.
            sessionConfig.minWaitMillis = json.optIntWithDefault("minwait", 0) * 1000;
            sessionConfig.companyName = json.optString("coname", "");
            sessionConfig.dateFormat = json.optString("dateformat", "");
            sessionConfig.timeFormat = json.optString("timeformat", "");
            sessionConfig.dispatchNumber = json.optString("dispatch_number", "");
            sessionConfig.zoneDropLockState = json.optIntWithDefault("zone_droplockstate", -1);
            sessionConfig.clearDistance = json.optInt("clr_dist");
            // Each alias copies a field set just above, so both names agree once this method
            // finishes.
            sessionConfig.showPhone = sessionConfig.clPhone;
            sessionConfig.showPassengerPhone = sessionConfig.clPhone;
            sessionConfig.driverReportEnabled = sessionConfig.emailReports;
            sessionConfig.passengerDetailsEnabled = sessionConfig.streetPickClientInfo;
            sessionConfig.callNumber = sessionConfig.dispatchNumber;
            sessionConfig.jobRules = sessionConfig.clearDistance;
            sessionConfig.zoneMode = json.optIntWithDefault("zone_mode", 0);
            sessionConfig.dispatchEnabled = 0 != json.optIntWithDefault("dispatch", 0);
            sessionConfig.extendedQuanetro = json.optBoolean("extended_meter", false);
            sessionConfig.mapsProxyId = json.optIntWithDefault("maps_proxy_id", 0);
            sessionConfig.disabled = json.optBoolean("disable_payment", false);

            JsonObject2 cardpay = json.optObject("cardpay");
            if (cardpay != null) {
                sessionConfig.currency = cardpay.optString("currency", "");
                sessionConfig.entityId = cardpay.optIntWithDefault("entity_id", 0);
                sessionConfig.cardProcessor = cardpay.optIntWithDefault("processor", 0);
                // The payment title falls back to the company name, which is why coname is read
                // before the cardpay block.
                sessionConfig.paymentTitle = cardpay.optString("title", sessionConfig.companyName);
                sessionConfig.smsReceipts = cardpay.optBoolean("sms_receipts", false);
            }

            // Unit names are upper-cased before valueOf, so lower-case names match; a name that
            // matches no UnitSystem constant throws IllegalArgumentException.
            String units = json.optString("units", UnitSystem.METRIC.toString());
            if (units != null) {
                sessionConfig.units = UnitSystem.valueOf(units.toUpperCase(Locale.ROOT));
            } else {
                sessionConfig.units = UnitSystem.METRIC;
            }
            sessionConfig.unitSystem = sessionConfig.units;
            // This is global formatter state, so the company's units apply everywhere until the
            // session ends and the user's preference is restored.
            UnitFormatter.setUnitSystem(sessionConfig.units);
            TimeFormats.setPatterns(sessionConfig.dateFormat, sessionConfig.timeFormat);

            sessionConfig.setFareConfig(json.optObject("sinfo"));

            // A fresh HideFlags is made each time so that values from earlier company info do not
            // survive; hide_pickup and hide_dest below override whatever joboffer_opt set.
            sessionConfig.jobOfferOpts = new HideFlags();
            JsonObject2 joboffer_opt = json.optObject("joboffer_opt");
            if (joboffer_opt != null) {
                try {
                    sessionConfig.jobOfferOpts.fromJson(joboffer_opt);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
            sessionConfig.jobOfferOpts.hideFrom = 0 != json.optInt("hide_pickup");
            sessionConfig.jobOfferOpts.hideTo = 0 != json.optInt("hide_dest");

            // Both default to 1, so they stay on unless the server sends 0.
            sessionConfig.zoneFutures = json.optIntWithDefault("zone_futures", 1) != 0;
            sessionConfig.zoneCountdown = json.optIntWithDefault("zone_countdown", 1) != 0;

            // Extended flag 8, the same bit usesRouteManager tests, enables automatic job states,
            // taken from "job_auto_state" or the defaults.
            if (sessionConfig.hasFlag(8)) {
                JsonObject2 states = json.optObject("job_auto_state");
                if (states != null) {
                    sessionConfig.jobAutoStates = JsonMapper.fromJsonNode(states, JobAutoStates.class);
                } else {
                    sessionConfig.jobAutoStates = JobAutoStates.getDefault();
                }

                // A positive clear distance adds a "clearing" state with 1 try, a countdown of 15,
                // a delay of 7 and the clear distance as radius; for example, clr_dist 300 gives
                // radius 300.
                if (sessionConfig.clearDistance > 0) {
                    JobAutoStates.AutoState clearing = new JobAutoStates.AutoState();
                    clearing.tries = 1;
                    clearing.countdown = 15;
                    clearing.delay = 7;
                    clearing.radius = sessionConfig.clearDistance;
                    sessionConfig.jobAutoStates.states.put("clearing", clearing);
                }
            }
            // When "inspections" is absent the field keeps its value from earlier info in the same
            // session; a mapping failure is reported and otherwise ignored.
            try {
                JsonObject2 inspJson = json.optObject("inspections");
                if (inspJson != null) {
                    sessionConfig.inspections = JsonMapper.fromJsonNode(inspJson, Inspections.class);
                }
            } catch (Exception e) {
                CrashReporter.logError("Unable to set inspections from json", e);
            }

            notifyListeners(14, null);
        }
    }

    /**
     * Estimates server time as the reply's timestamp minus half the round trip. Example: timestamp
     * 1000400, latency 200 and local clock 1000000 give an offset of 1000400 - 100 - 1000000 = 300
     * ms. A sample replaces the offset only if its latency is below syncInterval, and a zero
     * timestamp is ignored.
     */
    public static void updateSyncOffset(long timestamp, long latency) {
        if (timestamp != 0) {
            long offset = timestamp - (latency / 2) - System.currentTimeMillis();
            if (latency < syncInterval) {
                syncOffset = offset;
                syncInterval = latency;
                log.info("new sync offset: {} ms", offset);
            } else {
                // Slower samples are not used; they are only logged when they differ from the kept
                // offset by more than a minute.
                if (Math.abs(syncOffset - offset) > 60000) {
                    log.info("large sync offset: {} ms", offset);
                }
            }
        }
    }

    /**
     * Also used on logout and when the login data has no "phone" object; it leaves an empty
     * account and an unregistered client.
     */
    private void resetSip() {
        active = false;
        sipAccount = new SipAccountSettings();
        app.getSipClient().unregister();
    }

    private String deviceId = null;

    /**
     * computeDeviceId returns "-" without phone-state permission, so the length check computes
     * again on each call until a six-digit id comes back.
     */
    public String getDeviceId() {
        if ((deviceId == null) || (deviceId.length() < 6)) {
            deviceId = computeDeviceId();
        }
        return deviceId;
    }

    /**
     * getConfig, getDriverAppConfig and getCompanyConfig return this same object; parseAppConfig
     * replaces it on login, so a reference kept across logins points to the old config.
     */
    public DriverAppConfig getAppConfig() {
        return appConfig;
    }

    public DriverAppConfig getConfig() {
        return appConfig;
    }

    public DriverAppConfig getDriverAppConfig() {
        return appConfig;
    }

    public DriverAppConfig getCompanyConfig() {
        return appConfig;
    }

    /**
     * The other SessionConfig getters below return the same instance, which setSession replaces on
     * every session change.
     */
    public SessionConfig getSettings() {
        return sessionConfig;
    }

    public SessionConfig getCompanySettings() {
        return sessionConfig;
    }

    public SessionConfig getDriverSettings() {
        return sessionConfig;
    }

    public SessionConfig getFeatures() {
        return sessionConfig;
    }

    public SessionConfig getPermissions() {
        return sessionConfig;
    }

    /**
     * The auto job-state rules of the session; only set when the company has flag 8.
     */
    public JobAutoStates getAutoStateSettings() {
        // When flag 8 is off, jobAutoStates stays null and the defaults are returned instead.
        JobAutoStates states = sessionConfig != null ? sessionConfig.jobAutoStates : null;
        return states != null ? states : JobAutoStates.getDefault();
    }

    public UserIdentity getIdentity() {
        return session;
    }

    public UserIdentity getUserIdentity() {
        return session;
    }

    public User getCurrentUser() {
        return driverInfo;
    }

    public ServerConfig getServerConfig() {
        // Returns a new object on each call; apiUrl stays empty until session info with
        // "api_server" has been applied.
        return new ServerConfig(ServerRegistry.currentBaseUrl(), sessionConfig != null ? sessionConfig.apiServer : "");
    }

    /**
     * Logged in and the device has a connected network.
     */
    public boolean isOnline() {
        if (session == null) {
            return false;
        }
        // When cm is null the device counts as offline.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * A server push (datagram type 5) carrying the time the company info last changed; newer info
     * is fetched.
     */
    public void onSessionCommand(long timestamp) {
        refreshCompanyInfo(timestamp);
    }

    /**
     * Stores the user's roles as the server returned them after a role change.
     */
    public void setSessionFlag(int roles) {
        UserIdentity current = session;
        if (current != null) {
            // Changes the shared identity in place, so every holder of getSession sees the new
            // roles; the call does nothing when logged out.
            current.roles = roles;
            notifyListeners(11, null);
        }
    }

    public User getDriverInfo() {
        return driverInfo;
    }

    /**
     * Builds the device details sent with each login request: commit, OS, app version name and
     * code, optional app id, device id, model and SDK level. A missing or non-numeric app_id
     * resource is left out without error.
     */
    public JsonObject2 buildDeviceInfo() {
        JsonObject2 result = new JsonObject2();
        try {
            result.put("git_commit", "3bf85021");
            result.put("os_type", "android");
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                result.put("version", info.versionName);
                result.putInt("vc", info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String mdl = Build.MODEL != null ? Build.MODEL : "unknown";
            try {
                String appIdValue = app.getResources().getString(R.string.app_id);
                if (appIdValue != null && appIdValue.length() > 0) {
                    result.putInt("app_id", Integer.parseInt(appIdValue));
                }
            } catch (Throwable ex) {
                // the app id is optional
            }
            result.put("device_id", getDeviceId());


            result.put("mdl", mdl);
            // Build.VERSION.SDK is the API level as a string.
            result.put("sdk", Build.VERSION.SDK);
        } catch (JsonException e) {
            e.printStackTrace();
        }

        return result;
    }

    public KeyMap getKeyMap() {
        return keyMap;
    }

    public KeyMap getKeyMapper() {
        return keyMap;
    }

    public PingResponse getPingResponse() {
        return pingResponse;
    }

    public InspectionResult getCurrentInspection() {
        return currentInspection;
    }

    public long getSyncOffset() {
        return syncOffset;
    }

    public UserIdentity getSession() {
        return session;
    }

    /**
     * Reports only 1 or 2; the in-progress state 3 of sessionState never shows here.
     */
    public int getSessionStatus() {
        if (session != null) {
            return 1;
        }
        return 2;
    }

    /**
     * An empty holder, as after requestShiftStartInfo, gives code -1, which maps to
     * SHIFT_BLOCK_PENDING; otherwise the block's reason picks the state.
     */
    public ShiftBlockState getShiftBlockState() {
        ShiftBlockHolder holder = this.shiftBlockHolder;
        if (holder != null && !holder.isEmpty()) {
            return ShiftBlockState.fromCode(this.shiftBlockHolder.block.reason);
        }
        return ShiftBlockState.fromCode(-1);
    }

    /**
     * Delivers a JWT for the audience through the listener, either from the cache or from the
     * server. Every path ends in exactly one listener call.
     */
    public void requestToken(String audience, TokenCallback listener) {
        // Reuse is checked in server time. Example: exp 2000 s gives 2000000 ms, so the token is
        // reused while serverTimeMillis is below 1940000. A token without a readable exp is never
        // reused.
        JwtToken cached = jwtCache.get(audience);
        // reuse a cached token unless it expires within a minute
        if (cached != null && cached.getExpiryTime() != null && serverTimeMillis() < cached.getExpiryTime() - 60000L) {
            listener.onTokenReceived(cached.value);
            return;
        }
        // The stale or missing entry is dropped before the request, so a failed fetch leaves no
        // cache entry.
        jwtCache.remove(audience);
        userApi.getJwt(audience, new ApiCallback() {
            @Override
            public void onSuccess(String route, Object tag, JsonObject2 response) {
                String token = response.optStringOrNull("token");
                if (token != null) {
                    JwtToken jwt = new JwtToken();
                    jwt.value = token;
                    // Cached under the requested audience for later calls.
                    SessionManager.this.jwtCache.put(audience, jwt);
                    listener.onTokenReceived(token);
                    return;
                }
                listener.onTokenFailed();
                CrashReporter.logException(new Exception("Failed to get JWT."));
            }

            @Override
            public int onError(String route, Object tag, int code) {
                listener.onTokenFailed();
                return 0;
            }
        }, null);
    }

    public void fetchJwt(String audience, TokenCallback listener) {
        requestToken(audience, listener);
    }

    public TagStyles getTagsDisplay() {
        return tagsDisplay;
    }

    public boolean isSipActive() {
        return active;
    }

    public boolean isSipEnabled() {
        return isSipActive();
    }

    public boolean isSipConfigured() {
        return active && sipAccount != null;
    }

    /**
     * 1 while the available vehicles are being requested.
     */
    public int getRequestState() {
        return vehicleLoadState;
    }

    public void requestVehicleInfos() {
        loadAvailableVehicles();
    }

    public com.cyridor.common.data.quanetro.QuanetroConfiguration getQuanetroConfiguration() {
        return app.getJobController().getQuanetroConfig();
    }

    /**
     * Looks in the vehicles from the company extras, not in the list from loadAvailableVehicles;
     * returns null for unknown ids.
     */
    public VehicleInfo getVehicleInfo(int vehicleId) {
        return vehicleInfoById.get(vehicleId);
    }

    public int getVehicleLoadState() {
        return vehicleLoadState;
    }

    /**
     * Returns null only when the package lookup fails.
     */
    public String getVersionName() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isLoggedIn() {
        return session != null;
    }

    public boolean hasSession() {
        return session != null;
    }

    /**
     * A null phone object resets SIP entirely. When "active" is non-zero, the "sip_account" object
     * is required; if it is missing, the JsonException sets active to false. When inactive, the
     * previous sipAccount object is left in place.
     */
    public void applySipSettings(JsonObject2 phone) {
        if (phone == null) {
            resetSip();
            return;
        }
        try {
            active = phone.optIntWithDefault("active", 0) != 0;
            if (active) {
                sipAccount = JsonMapper.fromJsonNode(phone.getObject("sip_account"), SipAccountSettings.class);
                // The client is told about new credentials only after the account has been mapped.
                app.getSipClient().onPasswordStored();
            }
        } catch (JsonException e) {
            active = false;
        }
    }

    /**
     * Ends the session locally without waiting for the logout reply; setPackage limits the stop
     * broadcast to this app's own package.
     */
    public void logout() {
        userApi.logout(serverCallback, null);
        Intent intent = new Intent("com.cyridor.driver.evact.DongleExecutor#stop");
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        endSession();
    }

    /**
     * Starts a request only when none is running. When logged out, it clears the list and reports
     * state 0 instead, which fires event 5.
     */
    public void loadAvailableVehicles() {
        if (vehicleLoadState == 0) {
            UserIdentity current = session;
            if (current != null) {
                dispatchApi.getAvailableVehicleInfos(current.companyId, vehicleCallback);
                setVehicleLoadState(1);
                return;
            }
            vehicleInfos.clear();
            setVehicleLoadState(0);
        }
    }

    @Override
    public void onStatus(int status) {
        // Bit 2 of the toaster status ends a logged-in session and shows the no-login network
        // error; it is ignored while logging in or logged out.
        if ((status & 2) != 0 && sessionState == 1) {
            endSession();
            Intent intent = new Intent(app.getApplicationContext(), DriverApp.resolveAlias(GenericPopupActivity.class));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
            intent.putExtra("message", app.getString(R.string._net_error_nologin));
            app.startActivity(intent);
        }
    }

    /**
     * Fetches company info only when logged in and the given time is newer than the "ts" of the
     * last applied info; the reply reaches applySessionInfo through ServerCallback.
     */
    public void refreshCompanyInfo(long timestamp) {
        if (session != null) {
            SessionConfig config = sessionConfig;
            if (config != null && timestamp > config.timestamp) {
                userApi.getMyCompanyInfo(serverCallback, null);
            }
        }
    }

    /**
     * The shift screen opens: the shift block is pending until the shift start info arrives.
     */
    public void stopShift() {
        requestShiftStartInfo();
    }

    /**
     * Clearing first makes getShiftBlockState report PENDING until the reply, or its error, sets a
     * block.
     */
    public void requestShiftStartInfo() {
        if (session != null) {
            clearShiftBlock();
            userApi.getShiftStartInfo(serverCallback, null);
        }
    }

    @Override
    public void onProviderStatusChanged() {
        // Posted to the handler, so the check runs on the handler's thread rather than on the
        // caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionVerifier.verifyLocation(SessionManager.this.app, false);
            }
        });
    }

    public void setPendingInspection(InspectionResult inspection) {
        pendingInspection = inspection;
    }

    /**
     * A null identity ends the session. Every per-session field is reset before the new config is
     * applied, so nothing carries over between sessions. When identity is non-null, driverData
     * is dereferenced and must not be null; info may be null.
     */
    public void setSession(UserIdentity identity, JsonObject2 info, JsonObject2 driverData) {
        // Assigned first, because the calls below and the listeners read session to see the new
        // state.
        session = identity;
        app.getJobManager().setSession(identity);
        app.getMeterManager().reset();
        app.getJobOfferManager().clear();
        sessionState = session != null ? 1 : 2;
        vehicleLoadState = 0;
        app.getZoneTracker().setSession(identity);
        // Removed on every change so that repeated logins never queue a second ping runnable.
        handler.removeCallbacks(periodicRunnable);
        driverInfo = null;
        // New per-session objects; the info below is applied to this fresh config, so
        // applySessionInfo has to come after this line.
        sessionConfig = new SessionConfig();
        keyMap = new KeyMap();
        jwtCache.clear();
        if (session != null) {
            usageStats = usageProvider.newSample();
            app.getPositionReporter().setSessionId(session.recordId);
            app.onSessionStarted();
            handler.postDelayed(periodicRunnable, 300000L);
            userApi.getMyDriverInfo(serverCallback, null);
            userApi.getMyUserInfo(serverCallback, null);
            // A missing chat_server throws here, before the extras, location listener and SIP
            // steps below have run.
            applySessionInfo(info);
            app.getTextbackManager().loadRules(info != null ? info.optObject("textback") : null);
            // Read after applySessionInfo so that the zone tracker gets this company's stickiness,
            // or 0 when absent.
            app.getZoneTracker().setZoneStickiness(sessionConfig.zoneStickiness);
            AtomicLong timestamp = new AtomicLong(0L);
            // Applies the cached extras at once, then asks the server for extras with the
            // timestamp from the cache; VehicleCallback merges the reply into the cache and
            // applies it again.
            applyCompanyInfo(database.loadUserJson(identity.companyId, 0, "extras", timestamp));
            dispatchApi.getCompanyExtras(identity, timestamp.longValue(), vehicleCallback);
            log.info("started session {}, uid {}", session.recordId, session.userId);
            app.getLocationSource().addListener(this);
            // driverData is dereferenced here, so a login reply has to include it; endSession
            // passes null but takes the other branch.
            applySipSettings(driverData.optObject("phone"));
            analytics.setUserProperty("company_id", Integer.toString(identity.companyId));
            analytics.setUserProperty("node_url", ServerRegistry.currentBaseUrl());
            analytics.setUserId(Integer.toString(identity.userId));
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("company_id", identity.companyId);
            crashlytics.setCustomKey("node_url", ServerRegistry.currentBaseUrl());
            crashlytics.setUserId(Integer.toString(identity.userId));
            pingResponse = null;
        } else {
            // On logout the session id becomes 0, units return to the user's preference (METRIC by
            // default) and the text-back rules are cleared.
            app.getPositionReporter().setSessionId(0);
            app.onSessionEnded();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
            if (preferences != null) {
                UnitFormatter.setUnitSystemByName(preferences.getString("pref_main_key_units",
                        UnitSystem.METRIC.toString()));
            }
            app.getTextbackManager().loadRules(null);
            log.info("ended session");
            app.getLocationSource().removeListener(this);
            resetSip();
            // Sends the traffic sample of the session that just ended.
            reportUsage();
        }
        currentInspection = null;
        // Fires 1 or 2 after all reset and apply steps, so listeners see the finished state.
        notifyListeners(session != null ? 1 : 2, null);
    }

    public void setCurrentInspection(InspectionResult inspection) {
        currentInspection = inspection;
    }

    /**
     * Every call fires event 5, even when the state does not change.
     */
    public void setVehicleLoadState(int state) {
        vehicleLoadState = state;
        notifyListeners(5, null);
    }

    public void addListener(SessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only a login in progress is cancelled. A reply arriving later is ignored, because
     * ServerCallback acts on login replies only in state 3.
     */
    public void cancelLogin() {
        if (sessionState == 3) {
            sessionState = 2;
            notifyListeners(9, null);
        }
    }

    public void updateSessionStatus(int status) {
        UserIdentity current = session;
        if (current != null) {
            current.status = status;
            notifyListeners(11, null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {}

    public void endSession() {
        setSession(null, null, null);
    }

    public void clearShiftBlock() {
        shiftBlockHolder.setBlock(null);
    }

    /**
     * A block with reason 0 is stored first, so a null or unparsable json leaves a block that
     * getShiftBlockState maps to SHIFT_BLOCK_NONE. A parsed block then replaces it.
     */
    public void updateShiftBlock(JsonObject2 json) {
        // mark the shift as blocked until a valid block description arrives
        ShiftBlock block = new ShiftBlock();
        block.reason = 0;
        shiftBlockHolder.setBlock(block);
        if (json != null) {
            try {
                // The JSON is copied through its string form before mapping.
                shiftBlockHolder.setBlock(JsonMapper.fromJsonNode(new JsonObject2(json.toString()), ShiftBlock.class));
            } catch (Exception e) {
                CrashReporter.logError("Unable to parse JSON in SessionManager.updateShiftBlock()", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a presence confirmation only when logged in; the reply goes to VehicleCallback.
     */
    public void requestData(long id, boolean flag, Object tag) {
        if (isLoggedIn()) {
            dispatchApi.postConfirmPresence(id, flag, vehicleCallback, tag);
        }
    }

    // The request time is passed as tag so the response can be used to sync the clock
    public void loginWithCompany(String company, String username, String password) {
        // State 3 is set after the request is queued, and listeners get event 8; the reply is only
        // acted on while the state is still 3.
        userApi.loginWithCompany(company, username, password, buildDeviceInfo(), serverCallback,
                Long.valueOf(System.currentTimeMillis()));
        sessionState = 3;
        notifyListeners(8, null);
        afterLogin();
    }

    /**
     * Same flow as loginWithCompany, using an email login.
     */
    public void login(String username, String password) {
        userApi.loginWithEmail(username, password, buildDeviceInfo(), serverCallback,
                Long.valueOf(System.currentTimeMillis()));
        sessionState = 3;
        notifyListeners(8, null);
        afterLogin();
    }

    /**
     * Same flow, using a token instead of credentials.
     */
    public void loginWithToken(String token) {
        userApi.loginWithToken(token, buildDeviceInfo(), serverCallback,
                Long.valueOf(System.currentTimeMillis()));
        sessionState = 3;
        notifyListeners(8, null);
        afterLogin();
    }

    /**
     * Returns "-" without READ_PHONE_STATE; otherwise six decimal digits derived from the IMEI, or
     * from the Android ID setting when no IMEI is available. A Random with a fixed seed repeats
     * its sequence, so the same source gives the same digits each time. Different sources can
     * share an id, since there are only 1000000 values, and leading zeros are kept.
     */
    @SuppressLint("MissingPermission")
    public String computeDeviceId() {
        String imei = "";
        if (!EasyPermissions.hasPermissions(app, "android.permission.READ_PHONE_STATE")) {
            return "-";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService("phone");
            if (telephonyManager.getDeviceId() != null) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Throwable ex) {
            // Failures here fall through to the Android ID.
            log.warn("Failed to get device id");
        }
        String source = imei.isEmpty()
                ? Settings.Secure.getString(app.getApplicationContext().getContentResolver(), "android_id") : imei;
        // derive a stable six digit id from the hardware id
        Random random = new Random(source.hashCode());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            builder.append(Integer.toString(random.nextInt(10)));
        }
        return builder.toString();
    }

    public InspectionResult getPendingInspection() {
        return pendingInspection;
    }

    public ArrayList<VehicleInfo> getVehicleInfos() {
        return vehicleInfos;
    }

    public SessionConfig getSessionConfig() {
        return sessionConfig;
    }

    /**
     * Company and session options for the current session, filled by applySessionInfo and
     * setFareConfig. As an inner class, each instance belongs to a SessionManager.
     */
    public class SessionConfig {
        public int cardProcessor;
        /** The card payment's title and whether the card processor texts the receipt; read with cardpay. */
        public String paymentTitle;
        public boolean smsReceipts;
        public String currency;
        public UnitSystem units;
        public JobAutoStates jobAutoStates;
        public String driverWebOrigin;
        public int entityId;
        /**
         * "ts" of the last applied session info, which refreshCompanyInfo compares against.
         */
        public long timestamp = 0L;
        public int jobsmsFlags = 0;
        public int flags = 0;
        public boolean driverAddJob = false;
        public boolean driverEditJob = true;
        public boolean legacyMeter = false;
        public boolean newMeterUi = false;
        public boolean disableTips = false;
        public boolean addStops = false;
        public boolean emailReports = false;
        public long minWaitMillis = 0L;
        public boolean anonVehicles = false;
        public boolean zoneCheckin = false;
        public boolean showDriverDashboard = false;
        public int extFlags = 0;
        public String companyName = "";
        public float zoneStickiness = 0.0F;
        public String timeFormat = "";
        public String dateFormat = "";
        public String dispatchNumber = "";
        public int zoneDropLockState = -1;
        public boolean autoZone = false;
        /**
         * 300 until session info is applied; applySessionInfo then overwrites it with "clr_dist".
         */
        public int clearDistance = 300;
        public String chatServer = "";
        public String apiServer = "";
        public boolean clPhone = false;
        public boolean priceZeroes = false;
        public Shift fareConfig = new Shift();
        public HideFlags jobOfferOpts = new HideFlags();
        public long statusIntervalSeconds = 900L;
        public boolean zoneFutures = true;
        public boolean zoneCountdown = true;
        public boolean streetPickClientInfo = false;
        public ZoneApiTypes.ZoneHistoryInfo zoneHistory = new ZoneApiTypes.ZoneHistoryInfo();
        /**
         * Package-private; read through getInspections.
         */
        Inspections inspections = null;
        /** The same values under the names the screens read them by; set together with the above. */
        public boolean showPhone = true;
        public boolean showPassengerPhone = true;
        public boolean driverReportEnabled = false;
        public boolean passengerDetailsEnabled = false;
        public String callNumber = "";
        public double jobRules = 300;
        public UnitSystem unitSystem = UnitSystem.METRIC;
        /** Seconds a zone job announcement stays up; app_config zone_rules.job_announce overrides. */
        public long defaultTimeout = 15 * 60;
        /** Zone queue mode of the company: 0 means drivers cannot mark themselves outside a zone. */
        public int zoneMode = 0;
        public boolean dispatchEnabled = false;
        public boolean extendedQuanetro = false;
        public int mapsProxyId = 0;
        /** Payment is switched off for the company. */
        public boolean disabled = false;
        /** The locale writes decimals with a comma. */
        public boolean decimalComma = new java.text.DecimalFormatSymbols().getDecimalSeparator() == ',';

        /**
         * 16392 is 16384 plus 8, so both of these extended bits have to be set.
         */
        public boolean hasDefaultExtFlags() {
            return hasFlag(16392);
        }

        // checks bits of the extended flags
        public boolean hasFlag(int mask) {
            // Every bit of the mask has to be set. Example: extFlags 24 (16 + 8) passes mask 8 but
            // fails mask 16392.
            return (extFlags & mask) == mask;
        }

        public boolean hasExtraFlags() {
            return extFlags != 0;
        }

        // checks bits of the company flags
        public boolean hasFeature(int mask) {
            // The same all-bits test, applied to the company flags rather than the extended flags.
            return (flags & mask) == mask;
        }

        public boolean has(int mask) {
            return hasFeature(mask);
        }

        /**
         * Extended flag 8 turns on the automatic job states, which the route manager drives.
         */
        public boolean usesRouteManager() {
            return hasFlag(8);
        }

        /**
         * A parse failure keeps the previous fare config, while null resets it to a default Shift.
         */
        protected void setFareConfig(JsonObject2 json) {
            if (json != null) {
                Shift config = new Shift();
                try {
                    config.readJson(json);
                    fareConfig = config;
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                return;
            }
            fareConfig = new Shift();
        }
    }

    /**
     * Handles replies to the user API calls, choosing the case by parsing the route name. On error
     * the code is passed back unchanged to the API client.
     */
    private class ServerCallback implements ApiCallback {
        @Override
        public int onError(String route, Object tag, int code) {
            switch (ApiRoute.parse(route)) {
                case POST_DEVICELOGIN:
                    {
                        // A failed login acts only while still logging in, so a cancelled login
                        // gets no event 10; the analytics event is logged in every case.
                        if (sessionState == 3) {
                            notifyListeners(10, Integer.valueOf(code));
                            endSession();
                        }
                        analytics.logEvent("login_fail", null);
                        return code;
                    }
                case GET_SHIFTSTARTINFO:
                    // A failed shift info request leaves a reason-0 block, so the state stops
                    // being PENDING.
                    updateShiftBlock(null);
                    notifyListeners(13, null);
                    return code;
                default:
                    return code;
            }
        }

        @Override
        public void onSuccess(String route, Object tag, JsonObject2 response) {
            switch (ApiRoute.parse(route)) {
                case POST_DEVICELOGIN:
                    {
                        // Replies that arrive after cancelLogin or once a session exists are
                        // ignored.
                        if (sessionState == 3) {
                            try {
                                app.getInboxManager().reset();
                                if (tag != null && tag instanceof Long) {
                                    // Reset so that this login's round trip is accepted if it is
                                    // under 5000 ms.
                                    syncInterval = 5000L;
                                    long sentAt = (Long) tag;
                                    // The tag is the send time set by the login methods, so the
                                    // difference is the full round trip.
                                    updateSyncOffset(response.optLong("ts", 0L), System.currentTimeMillis() - sentAt);
                                }
                                // "session" and "driver_data" are required: if either is missing,
                                // JsonException is thrown, the catch below logs it and no session
                                // is set.
                                JsonObject2 sessionJson = response.getObject("session");
                                JsonObject2 info = response.optObject("info");
                                JsonObject2 driverData = response.getObject("driver_data");
                                JsonObject2 permits = response.optObject("permits");
                                if (permits != null) {
                                    try {
                                        PermitsResponse permitsResponse = CommonJSONMapper.get()
                                                .readValue(permits.toString(), PermitsResponse.class);
                                        app.getPermitManager().applyResponse(permitsResponse);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                JsonObject2 accountStatus = response.optObject("account_status");
                                if (accountStatus != null) {
                                    try {
                                        DispatchAccountStatus status = CommonJSONMapper.get()
                                                .readValue(accountStatus.toString(), DispatchAccountStatus.class);
                                        app.getWalletManager().setAccountStatus(status);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                app.getPositionReporter().getServerConfig().setServer(response.optStringOrNull("dtp-server"));
                                UserIdentity identity = new UserIdentity(sessionJson);
                                setSession(identity, info, driverData);
                                // Has to follow setSession, which replaces keyMap with a blank
                                // one.
                                parseKeyMap(driverData);
                                parseAppConfig(response.optObject("app_config"));
                                // Any URL starts the APK update right after login.
                                String updateUrl = response.optString("update_url", null);
                                if (updateUrl != null) {
                                    ApkUpdater.startUpdate(app, updateUrl);
                                }
                                showLoginMessage(response.optStringOrNull("login_msg"));
                                analytics.logEvent("login", null);
                            } catch (JsonException e) {
                                log.warn("Failed set login", e);
                            }
                        }
                        break;
                    }
                case GET_MYDRIVERINFO:
                    try {
                        // Replaced as a whole; a reply without "user" leaves driverInfo null and
                        // fires no event.
                        driverInfo = new User();
                        driverInfo.readJson(response.getObject("user"));
                        notifyListeners(11, null);
                        return;
                    } catch (JsonException e) {
                        driverInfo = null;
                        log.warn("Failed set myDriverInfo", e);
                        break;
                    }
                case GET_MYCOMPANYINFO:
                    {
                        JsonObject2 info = response.optObject("info");
                        // A reply without "info" changes nothing, since applySessionInfo ignores
                        // null.
                        applySessionInfo(info);
                        return;
                    }
                case GET_SHIFTSTARTINFO:
                    {
                        JsonObject2 shiftInfo = response.optObject("sinfo");
                        // The fare config is applied only when logged in, but the shift block is
                        // updated either way and event 13 always follows.
                        if (shiftInfo != null && isLoggedIn()) {
                            sessionConfig.setFareConfig(shiftInfo);
                            notifyListeners(12, null);
                        }
                        updateShiftBlock(response.optObject("shift_block"));
                        notifyListeners(13, null);
                        return;
                    }
                case GET_MYUSERINFO:
                    userInfo = new OpsList(response);
                    return;
                case POST_PING:
                    try {
                        // Mapped through its JSON text; a mapping failure keeps the previous
                        // pingResponse and fires no event.
                        pingResponse = CommonJSONMapper.get().readValue(response.toString(), PingResponse.class);
                        notifyListeners(15, null);
                        return;
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the last shift block along with an empty flag. setBlock(null) only sets the flag, so
     * the previous block object stays referenced, but getShiftBlockState ignores it.
     */
    public class ShiftBlockHolder {
        private ShiftBlock block = null;
        private boolean empty = true;

        public boolean isEmpty() {
            return empty;
        }

        public void setBlock(ShiftBlock newBlock) {
            if (newBlock != null) {
                block = newBlock;
                empty = false;
                return;
            }
            empty = true;
        }
    }

    /**
     * Known shift block reasons, each with whether it blocks and a message resource;
     * SHIFT_BLOCK_PENDING (-1) is what an empty holder maps to.
     */
    public enum ShiftBlockState {
        SHIFT_BLOCK_GENERAL(-100, true, Integer.valueOf(R.string._shift_block)),
        SHIFT_BLOCK_PENDING(-1, true),
        SHIFT_BLOCK_NONE(0, false),
        SHIFT_BLOCK_TOO_SHORT_PAUSE(201, false,
                Integer.valueOf(R.string._shift_block_too_short_pause)),
        SHIFT_BLOCK_USER_NOT_DRIVER(301, true,
                Integer.valueOf(R.string._shift_block_user_not_driver)),
        SHIFT_BLOCK_USER_SUSPENDED(302, true,
                Integer.valueOf(R.string._shift_block_user_suspended)),
        SHIFT_BLOCK_WRONG_APP_VERSION(102, true,
                Integer.valueOf(R.string._shift_block_wrong_app_version)),
        SHIFT_BLOCK_WRONG_DEVICE_ID(101, true,
                Integer.valueOf(R.string._shift_block_wrong_device_id));

        private int code;
        private boolean blocking;
        private Integer messageRes;

        ShiftBlockState(int code, boolean blocking, Integer messageRes) {
            this.code = code;
            this.blocking = blocking;
            this.messageRes = messageRes;
        }

        /**
         * An exact code maps to its own state, and any other non-zero code, such as 500, maps to
         * SHIFT_BLOCK_GENERAL. Code 0 already matches SHIFT_BLOCK_NONE in the loop.
         */
        public static ShiftBlockState fromCode(int code) {
            for (ShiftBlockState state : values()) {
                if (state.getCode() == code) {
                    return state;
                }
            }
            if (code != 0) {
                return SHIFT_BLOCK_GENERAL;
            }
            return SHIFT_BLOCK_NONE;
        }

        public int getCode() {
            return code;
        }

        public Integer getMessageRes() {
            return messageRes;
        }

        public boolean isBlocking() {
            return blocking;
        }

        /**
         * States without their own message get the generic unknown string.
         */
        ShiftBlockState(int code, boolean blocking) {
            this(code, blocking, Integer.valueOf(R.string.unknown));
        }
    }

    /**
     * Handles replies to the dispatch API calls and the company extras request, choosing the case
     * with ActionParser.
     */
    private class VehicleCallback implements ApiCallback {
        @Override
        public int onError(String route, Object tag, int code) {
            switch (ActionParser.parse(route)) {
                case GET_AVAILABLEVEHICLEINFOS:
                    // Set back to idle so that a later loadAvailableVehicles call can retry.
                    setVehicleLoadState(0);
                    return code;
                default:
                    return code;
            }
        }

        @Override
        public void onSuccess(String route, Object tag, JsonObject2 response) {
            switch (ActionParser.parse(route)) {
                case GET_AVAILABLEVEHICLEINFOS:
                    try {
                        // The list is cleared before parsing, so a parse error leaves only the
                        // entries read before it. The state returns to 0 in every case, which
                        // fires event 5 once more.
                        vehicleInfos.clear();
                        JsonArray infos = response.getArray("vehicleinfos");
                        for (int i = 0; i < infos.length(); i++) {
                            VehicleInfo vinfo = new VehicleInfo(infos.getObject(i));
                            vehicleInfos.add(vinfo);
                        }
                        notifyListeners(5, null);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    setVehicleLoadState(0);
                    return;
                case GET_COMPANYEXTRAS:
                    {
                        // The reply is merged with the stored extras, and the merged result is
                        // applied; when the merge returns null, applyCompanyInfo does nothing.
                        JsonObject2 extras = mergeCompanyExtras(response);
                        applyCompanyInfo(extras);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    public interface SessionListener {
        void onEvent(int event, Object param);
    }

    /**
     * The "ops" strings of the user info reply. A missing array gives an empty list, and an
     * unreadable entry stops reading at that point.
     */
    public static final class OpsList {
        public List<String> ops = new ArrayList<>();

        public OpsList(JsonObject2 json) {
            try {
                JsonArray array = json.optArray("ops");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ops.add(array.getString(i));
                    }
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds a raw JWT string; only the exp claim of its payload is read.
     */
    public class JwtToken {
        public String value;

        // reads the "exp" claim from the token payload
        public Long getExpiryTime() {
            try {
                // The payload is the second dot-separated part, in URL-safe Base64; a token
                // without a dot throws, and the method returns null.
                byte[] payload = Base64.decode(value.split(Pattern.quote("."))[1], Base64.URL_SAFE);
                String json = new String(payload, "UTF-8");
                int exp = new JsonObject2(json).optIntWithDefault("exp", -1);
                if (exp != -1) {
                    // exp is in seconds; for example, 2000 becomes 2000000 ms for comparison with
                    // serverTimeMillis.
                    return exp * 1000L;
                }
            } catch (Exception e) {
                CrashReporter.logError("Failed to get expiry time for JWT.", e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * requestToken calls exactly one of these for each request.
     */
    public interface TokenCallback {
        void onTokenReceived(String token);

        void onTokenFailed();
    }

    /**
     * Where the session's HTTP requests go: the node chosen at login and the api server it named.
     */
    public static class ServerConfig {
        /**
         * Taken from ServerRegistry at the time getServerConfig is called.
         */
        public final String baseUrl;
        public final String apiUrl;

        ServerConfig(String baseUrl, String apiUrl) {
            this.baseUrl = baseUrl;
            this.apiUrl = apiUrl;
        }
    }

}
