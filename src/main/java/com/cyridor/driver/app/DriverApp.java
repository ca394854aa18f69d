/*
 * Builds and wires the driver app's services when the process starts, then hands them out through
 * getters and the static getInstance. onCreate builds the managers in dependency order: the
 * database, location source and SessionManager come first, and later managers take them as
 * constructor arguments. applyServerSettings must run after the AuthManager exists. The same
 * object also coordinates the open job tab activities, phone calls, the choice of navigation app,
 * and process foreground and background events. Warnings and the KILLED flag share the
 * "TCLocationTracker" preferences file: warnings are stored as timestamp keys holding integer
 * reason codes and are read back by getPendingWarnings.
 */
package com.cyridor.driver.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fenvevo.merchant.reader.api.SumUpState;
import com.cyridor.common.data.schedule.ScheduleStack;
import com.cyridor.common.data.tariff.Tariff;
import com.cyridor.common.data.tariff.TariffUtils;
import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.common.data.user.connection.MessageStats;
import com.cyridor.common.data.user.connection.PingResponse;
import com.cyridor.common.evact.executor.ActionResultHandler;
import com.cyridor.dispatch.activity.GoogleMap;
import com.cyridor.dispatch.activity.JobViewTabActivity;
import com.cyridor.dispatch.activity.SipCallActivity;
import com.cyridor.dispatch.service.SessionService;
import com.cyridor.dispatch.service.SessionServiceConnection;
import com.cyridor.dispatch.sip.SwitchingSipPhoneManager;
import com.cyridor.driver.app.activity.MainActivity;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.app.geo.LocationLossReceiver;
import com.cyridor.driver.app.quanetro.activity.components.TariffSelectionAlertDialog;
import com.cyridor.driver.payment.CashierPaymentManager;
import com.cyridor.driver.payment.card.CardPaymentHandler;
import com.cyridor.driver.settings.ServerSettings;
import com.cyridor.envelope.manager.TextMessageManager;
import com.cyridor.geo.data.MapsProxyMeta;
import com.torlatro.sdk.TorlatroSDKLifecycle;

import app.activity.ActivityTracker;
import app.activity.StackActivityTracker;
import auth.AuthManager;
import app.messages2.ChatManager;
import app.messages2.ChatNotifier;
import app.serialize.CrashReporter;
import app.galmemex.DispatchDatabase;
import errors.ErrorCodes;
import app.callback.ErrorToaster;
import app.event.EventDispatcher;
import extras.Placeholder;
import fixes.TrackedLocationFix;
import app.datagram.DatagramService;
import app.dispatch3.HailedJob;
import json.JsonObject2;
import json.JsonException;
import accuracy.LocationFix;
import accuracy.LocationProvider;
import auth2.LoginState;
import app.logupload.LogUploader;
import app.jobs.AccountManager;
import app.jobs.AlarmController;
import app.jobs.BusManager;
import app.jobs.CompanyStateManager;
import app.jobs.DocumentCache;
import app.driverstate.DriverStateHub;
import app.jobs.GpsTimeoutMonitor;
import app.jobs.JobManager;
import app.jobs.JobOfferManager;
import app.jobs.NewFeatures;
import app.jobs.PendingRatingManager;
import app.jobs.PermitManager;
import app.jobs.SessionManager;
import app.jobs.ShiftDurationAlerts;
import app.jobs.ShiftTraceManager;
import app.jobs.SmsEventNotifier;
import app.jobs.JobController;
import app.jobs.ZoneTracker;
import geocode.GeocodeService;
import maps.MapsLoader;
import maps2.MapsRequestSender;
import app.shift.MainMenuFragment;
import app.quanetro.QuanetroFareSync;
import me.QuanetroController;
import meters.MeterManager;
import meterstate.MeterStateBinder;
import app.dispatch.ui.ActivityHost;
import app.dispatch.ui.GoogleNavigator;
import app.dispatch.ui.JobStateStrings;
import app.dispatch.ui.JobTabListener;
import app.dispatch.ui.MapsNavigator;
import app.dispatch.ui.ResourceTimeFormatter;
import navigation.NavigationApps;
import app.dispatch.ui.SygicNavigation;
import app.dispatch.ui.WazeNavigation;
import app.notify.WarningNotifier;
import position.PositionReporter;
import app.receipt.ReceiptPrinter;
import app.receipts.ReceiptHistory;
import registry.ParserRegistry;
import registry.TypeRegistry;
import app.relay.DriverNodeRelayExecutor;
import app.relay.ExecutorRegistrar;
import reporting.ReportingSetup;
import app.autostate.JobAutoStateManager;
import dispatch.ServerRegistry;
import app.sip.SipPasswordChecker;
import app.sip.SipSessionCallback;
import app.sound.SoundPlayer;
import square.SquareClient;
import square.SquareClients;
import fare.FareCalculator;
import app.geo.GpsLocationSource;
import app.geo.LocationSource;
import tracking.RouteTracker;
import app.throttle.TimeFormats;
import app.traffic.TrafficMonitor;
import app.payment3.ExternalPaymentTracker;
import app.cardpay.CardPayManager;
import app.jobs.UserInfoCache;
import analytics.AuthConfig;
import analytics.LogSettings;
import analytics.ResourceAccess;
import analytics.SdkConfig;
import analytics.TorlatroAuth2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.slf4j.LoggerFactory;

public class DriverApp extends MultiDexApplication implements JobTabListener {
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(DriverApp.class);
    /**
     * Shared by the whole process and null until initMapsLoader runs; getMapsService and
     * getGeocoder both return this same loader.
     */
    static private MapsLoader mapsLoader = null;
    /**
     * Assigned near the end of onCreate, so getInstance returns null until onCreate reaches that
     * assignment.
     */
    private static DriverApp instance;
    /**
     * Maps a class to the class that resolveAlias should launch instead; a class with no entry
     * resolves to itself. It is static and protected, so subclasses can register their own
     * replacements.
     */
    protected static final HashMap<Class<?>, Class<?>> classAliases = new HashMap<>();
    public static String[] navigationPackages = new String[]{"google.navigation"};
    /**
     * Mirrors the payment SDK's login state through the observer set up in initPayments; it stays
     * null until the first emission, and isLoggedIn reads it.
     */
    private LoginState authState = null;
    WarningNotifier notifier;
    ReceiptHistory receiptHistory;
    /**
     * Set in onCreate to true when the branded string resource is non-empty.
     */
    boolean branded = false;
    Class<?> mainActivityClass = null;
    private AlarmController alarmController;
    private QuanetroFareSync fareManager;
    private SessionServiceConnection sessionService;
    private MeterManager meterManager;
    private CardPayManager cardPayManager;
    private ExternalPaymentTracker externalPayments;
    private UserInfoCache userInfoCache;
    private PositionReporter positionReporter;
    private CashierPaymentManager paymentManager;
    private AccountManager walletManager;
    private ExecutorRegistrar eventBus;
    private EventDispatcher eventDispatcher;
    private Handler mainHandler;
    private NewFeatures newFeatures;
    private ActivityTracker activityTracker;
    private ShiftTraceManager shiftTraceManager;
    private ServerSettings serverSettings;
    private PermitManager statusManager;
    private LogUploader logUploader;
    private ChatManager inboxManager;
    private DriverStateHub driverStateHub;
    private CardPaymentHandler cardPaymentHandler;
    private PendingRatingManager pendingRatingManager;
    private ShiftDurationAlerts shiftDurationAlerts;
    private DocumentCache documentCache;
    private ReceiptPrinter receiptPrinter;
    private SquareClient squareClient;
    private LocationSource locationSource;
    private RouteTracker routeTracker;
    private GpsTimeoutMonitor locationTracker;
    private SmsEventNotifier driverSession;
    private SessionManager connectionService;
    private AuthManager authService;
    private DatagramService gatewayClient;
    private JobManager jobManager;
    private CompanyStateManager companyStateManager;
    private JobController jobController;
    private DispatchDatabase dispatchDatabase;
    /**
     * onCreate points this at the same CompanyStateManager as companyStateManager, so both getters
     * return one object.
     */
    private CompanyStateManager tripProvider;
    private SoundPlayer soundPlayer;
    private ErrorToaster errorToaster;
    private NotificationManager notificationManager;
    private ZoneTracker zoneTracker;
    private JobAutoStateManager jobAutoStateManager;
    private TrafficMonitor trafficMonitor;
    private ChatNotifier chatNotifier;
    private JobOfferManager jobOfferManager;
    private QuanetroController rideController;
    private BusManager busManager;
    /**
     * onCreate shares this DriverStateHub with driverStateHub and with QuanetroFareSync, so
     * getMeterState and getDriverStateHub return the same hub.
     */
    private DriverStateHub meterState;

    /**
     * Replaces the process-wide loader each time it is called; geocoding callers see the most
     * recent proxy.
     */
    public static void initMapsLoader(MapsRequestSender mapsProxy) {
        mapsLoader = new MapsLoader(mapsProxy);
    }

    public static DriverApp getInstance() {
        return instance;
    }

    public static Class<?> getMainActivityClass() {
        return MainActivity.class;
    }

    public static GeocodeService getMapsService() {
        return mapsLoader;
    }

    public static MapsProxyMeta createMapsProxyMeta(String host, int port) {
        // Every proxy meta built here carries the fixed client identifier "android-driver" along
        // with the given host and port.
        return MapsProxyMeta.build("android-driver", host, port);
    }

    public static DriverApp fromActivity(DriverAppActivity context) {
        // The cast holds only while the application object in the manifest is a DriverApp.
        return (DriverApp) context.getApplication();
    }

    /**
     * Configures and starts the card-reader SDK: OAuth client settings come from resources, SDK
     * logging and analytics are turned off, and one reader feature is registered before
     * ResourceAccess.resolve. onCreate calls this near its end.
     */
    private void initPayments() {

        final String mClientId = getString(com.cyridor.dispatch.R.string.zalsavel_client_id);
        String mRedirectUrl = getString(com.cyridor.dispatch.R.string.oauth_redirect_url_scheme) + "://" + (getString(com.cyridor.dispatch.R.string.zalsavel_redirect_url_host));

        AuthConfig authConfig = new AuthConfig();
        authConfig.setClientId(mClientId);
        authConfig.setRedirectUrl(mRedirectUrl);

        LogSettings logSettings = new LogSettings();
        logSettings.setEnabled(false);

        SdkConfig sdkConfig = SdkConfig.create(getApplicationContext(), authConfig, logSettings);

        sdkConfig.setAnalytics(false);
        sdkConfig.registerFeature(com.torlatro.sdk.feature.cardreader.ui.a_2.D);

        ResourceAccess.resolve(sdkConfig);

        // Adds the SDK's lifecycle observer to the process lifecycle so it follows the app going
        // to the foreground and background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new TorlatroSDKLifecycle());
        // observeForever has no lifecycle owner, so this observer stays attached for as long as
        // the process lives and keeps authState in step with every login change.
        TorlatroAuth2.holder.get().getAuthState().observeForever(new Observer<LoginState>() {
            @Override
            public void onChanged(LoginState tAuthState) {
                authState = tAuthState;
            }
        });

    }

    public static Class<?> resolveAlias(Class<?> clazz) {
        // Example: with GoogleMap registered to itself, resolveAlias(GoogleMap.class) returns
        // GoogleMap.class; any class without an entry is returned unchanged.
        Class<?> alias = DriverApp.classAliases.get(clazz);
        return alias != null ? alias : clazz;
    }

    public CompanyStateManager getTripProvider() {
        return tripProvider;
    }

    /**
     * Undoes startSessionService by stopping the service and then unbinding the connection;
     * onSessionEnded calls it.
     */
    public void stopSessionService() {
        stopService(new Intent(this, SessionService.class));
        sessionService.unbind();
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public ExecutorRegistrar getEventBus() {
        return eventBus;
    }

    /**
     * While no dispatcher is set, dispatchEvent and triggerCallClientEvent return false and
     * isCallClientAvailable is false, so placeCall falls through to SIP or the dialer.
     */
    public void setEventDispatcher(EventDispatcher raw) {
        this.eventDispatcher = raw;
    }

    public QuanetroController getRideController() {
        return rideController;
    }

    public void setMainActivityClass(Class<?> clazz) {
        mainActivityClass = clazz;
    }

    public UserInfoCache getUserInfoCache() {
        return userInfoCache;
    }

    public DocumentCache getDocumentCache() {
        return documentCache;
    }

    public LoginState getAuthState() {
        return authState;
    }

    public ServerSettings getServerSettings() {
        return serverSettings;
    }

    /**
     * Stores the settings and pushes the cache flag, endpoint and auth-server flag into
     * authService, so authService must already exist; onCreate calls this only after building
     * AuthManager.
     */
    public void applyServerSettings(final ServerSettings serverSettings) {
        this.serverSettings = serverSettings;

        authService.setUseCachedData(serverSettings.use_cache_lookup);

        authService.setEndpoint(new AuthManager.Endpoint(serverSettings.auth_server.protocol, serverSettings.auth_server.domain));
        authService.setCacheEnabled(serverSettings.auth_server.use_auth_server);

        // When the auth server is off, the server registry is pinned to the single service server,
        // with the port prefixed by a colon, for example port 8080 becomes ":8080". When the auth
        // server is on, the registry is left as it is.
        if (!serverSettings.auth_server.use_auth_server) {
            ServerRegistry.setServers(new ServerRegistry.Server[]{
                    new ServerRegistry.Server(serverSettings.service_server.protocol, serverSettings.service_server.domain, ":" + serverSettings.service_server.port)
            });
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Holds the open job tab activities strongly, so each tab must call unregisterJobTab when it
     * goes away. Badge updates, tab selection and getCurrentTabTag all iterate over this list.
     */
    private ArrayList<JobViewTabActivity> jobViewTabs = new ArrayList<>();

    public void unregisterJobTab(JobViewTabActivity tab) {
        jobViewTabs.remove(tab);
    }

    public void registerJobTab(JobViewTabActivity tab) {
        // Registering the same tab twice is ignored, so a tab receives each notification once.
        if (!jobViewTabs.contains(tab)) jobViewTabs.add((tab));
    }

    public void notifyJobTabs(JobViewTabActivity.TabId tabId, int num) {
        // Pushes the same badge count for the given tab id to every registered tab activity.
        for (JobViewTabActivity tab : jobViewTabs) {
            tab.setTabBadge(tabId, num);
        }
    }

    @Override
    public void onTabSelected(JobViewTabActivity.TabId tabId) {
        // Fans the JobTabListener selection out to every registered tab, keeping all open tab
        // activities on the same tab.
        for (JobViewTabActivity tab : jobViewTabs) {
            tab.onTabSelected(tabId);
        }
    }

    public void switchToCurrentJob() {
        try {
            // The CURRENT_JOB selection goes to the tabs that are already open before anything
            // else is checked, so those tabs switch even when no new activity is started below.
            onTabSelected(JobViewTabActivity.TabId.CURRENT_JOB);
            final Activity current = getActivityTracker().top();
            DriverAppActivity currentJob = getActivityTracker().findByName("CurrentJobActivity");
            // Nothing is started when no activity is tracked as on top, or when a
            // CurrentJobActivity is already tracked.
            if (current == null) return;
            if (currentJob != null) return;
            // The aliased JobViewTabActivity class is launched from the top activity, so a
            // registered replacement class opens instead when one exists.
            current.startActivity(new Intent(current, resolveAlias(JobViewTabActivity.class)));
        } catch (Exception e) {
            log.warn("Failed to switch to CurrentJobActivity", e);
        }
    }

    public JobAutoStateManager getJobAutoStateManager() {
        return jobAutoStateManager;
    }

    public boolean dispatchEvent(String type, String data, ActionResultHandler result) {
        // The dispatcher decides whether the event was handled; when it is absent, false tells the
        // caller nothing handled it.
        if (eventDispatcher != null) {
            return eventDispatcher.trigger(type, data, result);
        }
        return false;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    /**
     * Builds the payload {"job_id": jobId} and fires the call-client relay event. The result
     * handler ignores the outcome, so only the boolean from trigger reaches the caller; placeCall
     * uses it to decide whether to place the call itself.
     */
    public boolean triggerCallClientEvent(long jobId) {
        if (eventDispatcher != null) {
            try {
                JsonObject2 json = new JsonObject2();
                json.put("job_id", jobId);
                return eventDispatcher.trigger(DriverNodeRelayExecutor.ButtonEvent.CALL_CLIENT.getEventName(), json.toString(), new ActionResultHandler() {
                    @Override
                    public void onDone(String type, String data, boolean success, Object result) {
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
            } catch (JsonException e) {
                // A JSON failure is reported and counts as not handled, which lets placeCall fall
                // back to SIP or the dialer.
                CrashReporter.logError("Failed to trigger '" + DriverNodeRelayExecutor.ButtonEvent.CALL_CLIENT.getEventName() + "' event.", e);
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public CompanyStateManager getCompanyStateManager() {
        return companyStateManager;
    }

    /**
     * Loaded in onCreate from the KILLED flag, which ON_STOP sets while a session is open; it is
     * true when the previous process ended in the background with a session running.
     * clearTrackingKilled resets only this field.
     */
    private boolean trackingKilled = false;

    public boolean isTrackingKilled() {
        return trackingKilled;
    }

    public JobController getJobController() {
        return jobController;
    }

    public boolean isCallClientAvailable() {
        // True only when a dispatcher is set and it has a call-client event registered.
        return eventDispatcher != null && eventDispatcher.hasEvent(DriverNodeRelayExecutor.ButtonEvent.CALL_CLIENT.getEventName());
    }

    public ReceiptPrinter getReceiptPrinter() {
        return receiptPrinter;
    }

    // Warns the driver when messages have been queued on the server for over a minute
    SessionManager.SessionListener commStatusListener = new SessionManager.SessionListener() {

        // Example: with server time 1,000,000 ms and the last queued_ts at 930,000 ms, the age is
        // 70,000 ms, which exceeds 60,000, so a non-empty queue counts as stale. An empty queue or
        // a zero timestamp never counts.
        boolean isStale(MessageStats.DatagramStats dst) {
            if (dst.queued == 0) return false;
            if (dst.last.queued_ts == 0L) return false;
            return SessionManager.serverTimeMillis() - dst.last.queued_ts > (long) 60000;
        }

        @Override
        public void onEvent(int type, final Object data) {
            try {
                // Only listener event type 15 is acted on, and it reads the latest ping response
                // from the session manager.
                if (type == 15) {
                    PingResponse resp = getSessionManager().getPingResponse();

                    if (resp == null) {
                        return;
                    }

                    // Either the datagram queue or the mail queue being stale brings up the one
                    // communication warning.
                    if (isStale(resp.msg_stats.datagram)
                            || isStale(resp.msg_stats.mail)
                            ) {
                        notifier.show(
                                getString(com.cyridor.dispatch.R.string._warning_communication_title),
                                getString(com.cyridor.dispatch.R.string._warning_communication_error)
                        );
                    }

                }
            } catch (Exception e) {
                // Any exception is caught here so it never travels back into the session manager's
                // event dispatch.
                e.printStackTrace();
            }
        }
    };

    /**
     * This implementation returns null, so callers must handle a missing placeholder.
     */
    public Placeholder getPlaceholder() {
        return null;
    }

    public GpsTimeoutMonitor getLocationTracker() {
        return locationTracker;
    }

    public LocationSource getLocationSource() {
        return locationSource;
    }

    public RouteTracker getRouteTracker() {
        return routeTracker;
    }

    public ChatNotifier getChatNotifier() {
        return chatNotifier;
    }

    public ActivityHost.NavigationDialogFactory getNavigationProvider() {
        // The stored preference overrides the default navigation app
        String nav = getString(com.cyridor.dispatch.R.string.default_navigation);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            nav = prefs.getString(getString(com.cyridor.dispatch.R.string.pref_main_key_navigation), nav);

        }

        // Each named app needs both a matching preference and a successful isPackageInstalled
        // check on the same string; an app that is selected but not installed drops through to the
        // fallback below.
        if (nav.equals(getString(com.cyridor.dispatch.R.string.google_nav)) &&
                isPackageInstalled(getString(com.cyridor.dispatch.R.string.google_nav))) {
            return new MapsNavigator();
        }
        if (nav.equals(getString(com.cyridor.dispatch.R.string.waze_nav)) &&
                isPackageInstalled(getString(com.cyridor.dispatch.R.string.waze_nav))) {
            return new WazeNavigation();
        }
        if (nav.equals(getString(com.cyridor.dispatch.R.string.sygic_nav)) &&
                isPackageInstalled(getString(com.cyridor.dispatch.R.string.sygic_nav))) {
            return new SygicNavigation();
        }
        // The OS default choice needs no install check and maps straight to GoogleNavigator.
        if (nav.equals(getString(com.cyridor.dispatch.R.string.os_default_nav))) {
            return new GoogleNavigator();
        }

        // Chosen app is unavailable: fall back to the OS default and remember it
        if (prefs != null) {
            // Storing the OS default means later calls take the os_default branch directly instead
            // of retrying the missing app.
            prefs.edit().putString(getString(com.cyridor.dispatch.R.string.pref_main_key_navigation), getString(com.cyridor.dispatch.R.string.os_default_nav)).apply();
        }

        return new GoogleNavigator();
    }

    public ErrorToaster getErrorToaster() {
        return errorToaster;
    }

    public NewFeatures getNewFeatures() {
        return newFeatures;
    }

    public PendingRatingManager getPendingRatingManager() {
        return pendingRatingManager;
    }

    public MeterManager getMeterManager() {
        return meterManager;
    }

    public ShiftTraceManager getShiftTraceManager() {
        return shiftTraceManager;
    }

    void saveKilledFlag(boolean killed) {
        // Shares the "TCLocationTracker" file with the timestamped warnings that
        // getPendingWarnings reads.
        SharedPreferences prefs = getSharedPreferences("TCLocationTracker", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("KILLED", killed).apply();
    }

    boolean readKilledFlag() {
        SharedPreferences prefs = getSharedPreferences("TCLocationTracker", Context.MODE_PRIVATE);
        // A file that never had the key reads as not killed.
        return prefs.getBoolean("KILLED", false);
    }

    public SessionServiceConnection getSessionService() {
        return sessionService;
    }

    public ShiftDurationAlerts getShiftDurationAlerts() {
        return shiftDurationAlerts;
    }

    public SmsEventNotifier getDriverSession() {
        return driverSession;
    }

    public SipSessionCallback getSipClient() {
        return sipClient;
    }

    public SquareClient getSquareClient() {
        return squareClient;
    }

    /**
     * Starts true and is changed by the process lifecycle observer below; isForeground reports it.
     */
    boolean foreground = true;
    LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            // The app-killed warning is raised only while a dispatch session exists.
            if (getSessionManager().hasSession()) {
                Logger.getLogger("[TCLocationTracker]").info("Driver app was destroyed");
                raiseWarning(MainMenuFragment.WarningReason.WARNING_APP_KILLED);
            }
        }


        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onAppBackgrounded() {
            // Records whether a session was open when the app went to the background. If the
            // process dies before the next ON_START, the flag is still true on the next launch and
            // onCreate copies it into trackingKilled.
            foreground = false;
            saveKilledFlag(getSessionManager().hasSession());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onAppForegrounded() {
            foreground = true;
            // Coming back to the foreground means the background exit was not fatal, so the flag
            // is cleared.
            saveKilledFlag(false);
        }
    };

    /**
     * Returns FareResult(null, null) when the quanetro configuration has no tariffs. Otherwise
     * the tariff is matched for the job at the current server time.
     */
    FareCalculator.FareResult buildTariffResult(long hailedJobUuid) {
        // The job is looked up by its uuid, and the tariff is matched against the current server
        // time, not the device clock.
        HailedJob job = getJobManager().getJob(hailedJobUuid);
        QuanetroConfiguration tariffs = getJobController().getQuanetroConfig();

        if (TariffUtils.hasQuanetroConfigurationAnyTariffs(tariffs)) {
            return FareCalculator.findTariff(job, tariffs.tariff_options, SessionManager.serverTimeMillis());
        } else {
            return new FareCalculator.FareResult(null, null);
        }
    }

    public void registerJobTabListener() {
    }

    public DriverStateHub getMeterState() {
        return meterState;
    }

    public JobOfferManager getJobOfferManager() {
        return jobOfferManager;
    }

    QuanetroFareSync.TariffMissingListener tariffListener = new QuanetroFareSync.TariffMissingListener() {
        @Override
        public void onTariffMissing(final long jobId) {
            // Posted to the main handler because the tariff dialog needs the UI thread, and the
            // missing-tariff callback may arrive on another thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final FareCalculator.FareResult result = buildTariffResult(jobId);
                    // Without a tracked top activity there is nothing to host the dialog, so the
                    // missing tariff is not prompted for.
                    DriverAppActivity activity = activityTracker.top();
                    if (activity == null) return;
                    QuanetroConfiguration quanetroConfig = jobController.getQuanetroConfig();


                    // The driver's choice goes back to QuanetroFareSync together with the job id
                    // captured from the callback.
                    TariffSelectionAlertDialog selector = new TariffSelectionAlertDialog(activity, quanetroConfig.tariff_options, new TariffSelectionAlertDialog.OnTariffSelectedListener() {
                        @Override
                        public void onTariffSelected(Tariff t, ScheduleStack.ScheduleDescription s) {
                            fareManager.onTariffSelected(t, s, jobId);
                        }
                    });

                    // Preselects the tariff that buildTariffResult matched; it stays null when
                    // nothing matched or the configuration has no tariffs.
                    selector.setSelectedTariff(result.tariff != null ? result.tariff : null);
                }
            });
        }

    };

    LocationProvider paymentFactory = new LocationProvider() {

        @Override
        public LocationFix getFix() {
            // Each call wraps the current location from the GPS timeout monitor, so
            // PositionReporter gets a fresh fix on every request.
            return new TrackedLocationFix(DriverApp.this.getLocationTracker().getLocation());
        }

    };


    /**
     * Null until onCreate creates the SwitchingSipPhoneManager; placeCall dereferences it on the
     * session path.
     */
    SipSessionCallback sipClient = null;

    public void placeCall(Context ctx, String number, String text, long hailedJobUuid) {
        // The relay event is tried first; when it reports handled, the app places no call of its
        // own.
        if (triggerCallClientEvent(hailedJobUuid)) {

        } else if (getSessionManager().hasSession()) {
            // With an active session calls go over SIP, and a device without SIP support gets a
            // toast and no call.
            if (!sipClient.isAvailable()) {
                Toast.makeText(ctx, com.cyridor.dispatch.R.string._sip_phone_not_available_on_device, Toast.LENGTH_LONG).show();
                return;
            }

            SipPasswordChecker checker = new SipPasswordChecker(ctx, getSessionManager(), sipClient);

            // When the SIP password is missing, the dialog is shown and the call is abandoned; the
            // driver has to place the call again afterwards.
            if (checker.needsPassword()) {
                checker.showPasswordDialog();
                return;
            }

            // On success the in-call screen is started from the caller's context; on failure a
            // short toast is shown through the application context.
            sipClient.initiateCall(number, text, (call, success) -> {
                if (success) {
                    ctx.startActivity(new Intent(ctx, SipCallActivity.class));
                } else {
                    Toast.makeText(DriverApp.this, "Call could not be initiated", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no session the number goes to the system dialer, for example "5551234" becomes
            // "tel:5551234", so the user still confirms the call there.
            String uri = "tel:" + number;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            // A device with no dialer, such as a tablet, throws ActivityNotFoundException, which
            // becomes a toast instead of a crash.
            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(DriverApp.this, com.cyridor.dispatch.R.string._tablets_cannot_make_phone_calls, Toast.LENGTH_LONG).show();
            }
        }
    }

    public LogUploader getLogUploader() {
        return logUploader;
    }

    public void resetGpsCache() {
        // Runs the same UDP health check as onPing.
        gatewayClient.checkHealth();
    }

    public ReceiptHistory getReceiptHistory() {
        return receiptHistory;
    }

    public void clearTrackingKilled() {
        this.trackingKilled = false;
    }

    public DriverStateHub getDriverStateHub() {
        return driverStateHub;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // Server settings are loaded, and the GoogleMap alias is registered, before super.onCreate
        // and before any manager is built; applyServerSettings later in this method uses these
        // settings.
        serverSettings = ServerSettingsStore.getSettings(this);
        if (getResources().getBoolean(com.cyridor.dispatch.R.bool.gmaps)) {
            classAliases.put(GoogleMap.class, GoogleMap.class);
        }
        super.onCreate();

        // Draw edge to edge and pad each activity's content by the system bar and cutout insets
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Turning off decor fitting lets content draw under the system bars, and the
                // listener below pads it back into view.
                WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
                View content = activity.findViewById(android.R.id.content);
                if (content == null) return;
                // The original padding is captured once, so each inset pass adds to these base
                // values instead of piling onto padding from an earlier pass.
                final int paddingLeft = content.getPaddingLeft();
                final int paddingTop = content.getPaddingTop();
                final int paddingRight = content.getPaddingRight();
                final int paddingBottom = content.getPaddingBottom();
                ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                    // Each side takes the larger of the system bar inset and the cutout inset, for
                    // example a top bar of 24 px and a cutout of 32 px with base padding 0 give a
                    // top padding of 32 px.
                    v.setPadding(paddingLeft + Math.max(systemBars.left, cutout.left),
                            paddingTop + Math.max(systemBars.top, cutout.top),
                            paddingRight + Math.max(systemBars.right, cutout.right),
                            paddingBottom + Math.max(systemBars.bottom, cutout.bottom));
                    // Returning CONSUMED stops the same insets from being applied again by child
                    // views.
                    return WindowInsetsCompat.CONSUMED;
                });
                // Asks for an inset pass right away so the padding is applied without waiting for
                // the next layout change.
                content.requestApplyInsets();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });

        // The image loader is a process-wide singleton, so it is configured only on the first
        // init. It gets a 52,428,800-byte (50 MiB) disk cache, and LIFO order loads the most
        // recently requested images first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheSize(52428800)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
        // The activity tracker and main handler are created before the managers, since
        // switchToCurrentJob and the tariff dialog depend on both.
        activityTracker = new StackActivityTracker();
        mainHandler = new Handler();
        SumUpState.init(this);
        squareClient = SquareClients.create(this, "YOUR_API_KEY");
        TypeRegistry.init();
        ParserRegistry.init();
        JobStateStrings.initStateStrings();
        NavigationApps.init();
        // An empty branded string marks the unbranded build.
        branded = getString(com.cyridor.dispatch.R.string.branded).length() > 0;
        ErrorCodes.init();
        errorToaster = new ErrorToaster(this, new ErrorToaster.MessageProvider() {
            @Override
            public String getMessage(ErrorToaster.MessageProvider.ErrorKind type) {
                switch (type) {
                    case nologin:
                        return DriverApp.this.getResources().getString(com.cyridor.dispatch.R.string._net_error_nologin);
                    case nopermission:
                        return DriverApp.this.getResources().getString(com.cyridor.dispatch.R.string._net_error_nopermission);
                    case networkerror:
                        return DriverApp.this.getResources().getString(com.cyridor.dispatch.R.string._net_error_networkerror);
                    // Error kinds other than these three map to an empty message.
                    default:
                        return "";
                }
            }
        });
        TimeFormats.setTextProvider(new ResourceTimeFormatter(getResources()));
        soundPlayer = new SoundPlayer(this);
        dispatchDatabase = new DispatchDatabase(this);
        locationSource = new GpsLocationSource(this, null);
        gatewayClient = new DatagramService(this);
        zoneTracker = new ZoneTracker(this, errorToaster, dispatchDatabase, locationSource);
        LocationLossReceiver.register(this);
        // A 60,000 ms timeout; when no location arrives within it, the pending task below logs the
        // loss and raises the lost-GPS warning.
        locationTracker = new GpsTimeoutMonitor(this, locationSource, 60000L);
        locationTracker.addPendingTask(new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("[TCLocationTracker]").info("Location tracking timed out");
                raiseWarning(MainMenuFragment.WarningReason.WARNING_LOST_GPS);
            }
        });
        shiftDurationAlerts = new ShiftDurationAlerts(this);
        trafficMonitor = new TrafficMonitor();
        // SessionManager is created before the log uploader, AuthManager and the job managers,
        // which all take it or read it.
        connectionService = new SessionManager(this, dispatchDatabase, shiftDurationAlerts, trafficMonitor);
        // the uploader reads the session manager; a usage-report push (command 21) reaches it as the instance
        LogUploader.init(this);
        logUploader = LogUploader.getInstance();
        positionReporter = new PositionReporter(paymentFactory, gatewayClient.getUdpSender(), zoneTracker);
        authService = new AuthManager(connectionService, dispatchDatabase);
        walletManager = new AccountManager(this);
        // Runs here because it configures authService, which has just been created, and it may pin
        // the server registry before the gateway client starts.
        applyServerSettings(serverSettings);
        companyStateManager = new CompanyStateManager(this);
        gatewayClient.start();
        jobManager = new JobManager(this, dispatchDatabase);
        sessionService = new SessionServiceConnection(this);
        pendingRatingManager = new PendingRatingManager(this, connectionService, errorToaster);
        jobController = new JobController(this, connectionService, jobManager, dispatchDatabase, pendingRatingManager);
        driverSession = new SmsEventNotifier(connectionService, jobManager, jobController, this, this);
        jobController.addListener(driverSession);
        jobOfferManager = new JobOfferManager(this);
        jobAutoStateManager = new JobAutoStateManager(this, connectionService, jobController, jobManager, locationSource);
        // Makes tripProvider and companyStateManager the same object.
        tripProvider = companyStateManager;
        newFeatures = new NewFeatures(this);
        newFeatures.setFeatures(new NewFeatures.FeatureImage(com.cyridor.dispatch.R.string.Zone_button,
                com.cyridor.dispatch.R.drawable.feature_zones, com.cyridor.dispatch.R.string.android_news_21));
        busManager = new BusManager(this);
        notificationManager = (NotificationManager) getSystemService("notification");
        chatNotifier = new ChatNotifier(this, connectionService);
        alarmController = new AlarmController(this, connectionService, jobController, errorToaster, locationSource);
        inboxManager = new ChatManager(this);
        inboxManager.addListener(chatNotifier);
        // One DriverStateHub is shared as the meter state and as the driver state hub, and is also
        // given to QuanetroFareSync and RouteTracker.
        meterState = new DriverStateHub();
        fareManager = new QuanetroFareSync(this, meterState, jobController, jobManager, tariffListener);
        driverStateHub = meterState;
        routeTracker = new RouteTracker(connectionService, locationSource, jobManager, jobController, driverStateHub);
        cardPayManager = new CardPayManager(errorToaster);
        userInfoCache = new UserInfoCache(errorToaster, connectionService);
        paymentManager = new CashierPaymentManager(this, errorToaster);
        externalPayments = new ExternalPaymentTracker(errorToaster);
        cardPaymentHandler = new CardPaymentHandler();
        shiftTraceManager = new ShiftTraceManager(this);
        sipClient = new SwitchingSipPhoneManager(this, connectionService);
        ServerRegistry.checkAllServers();
        ReportingSetup.init(this);
        eventBus = new ExecutorRegistrar();
        eventBus.register(this);
        statusManager = new PermitManager(this);
        documentCache = new DocumentCache(this);
        // Only from this point does getInstance return this app; managers built above get the app
        // passed in directly.
        instance = this;
        MeterStateBinder.attach(getLocationTracker());
        FirebaseAnalytics.getInstance(this).setUserProperty("git_hash", "3bf85021");
        TextMessageManager.init(this);
        receiptPrinter = new ReceiptPrinter(this, connectionService, jobController);
        settingsListener = new app.command.SettingsListener(this);
        rideController = new QuanetroController(jobController, this);
        receiptHistory = new ReceiptHistory(connectionService, jobController, this);
        meterManager = new MeterManager(this, connectionService, jobController);
        valdaTorManager = new app.valdator.ValdaTorManager(this, zoneTracker, jobController);
        // The flag left by the previous process is read before being reset, so a clean run starts
        // with KILLED false while this run still knows about the previous one.
        trackingKilled = readKilledFlag();
        saveKilledFlag(false);
        // Process lifecycle events from here on keep foreground and the KILLED flag current.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        initPayments();
        // Session events begin reaching the stale-queue check from here; the WarningNotifier it
        // shows warnings through is created on the next line.
        connectionService.addListener(commStatusListener);
        notifier = new WarningNotifier(this);
    }

    public AlarmController getAlarmController() {
        return alarmController;
    }

    public ZoneTracker getZoneTracker() {
        return zoneTracker;
    }

    public AuthManager getAuthService() {
        return authService;
    }

    public BusManager getBusManager() {
        return busManager;
    }

    public boolean isBranded() {
        return branded;
    }

    public CardPaymentHandler getCardPayments() {
        return cardPaymentHandler;
    }

    public boolean isForeground() {
        return foreground;
    }

    public CardPayManager getCardPayManager() {
        return cardPayManager;
    }

    public boolean isPackageInstalled(String packageurl) {
        // Checks for an app that handles the given string as a URI scheme, not for a package name:
        // "google.navigation" becomes the intent URI "google.navigation:q=". Any default-category
        // activity that resolves it counts as installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageurl + ":q="));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public CashierPaymentManager getPaymentManager() {
        return paymentManager;
    }

    public boolean isLoggedIn() {
        return authState instanceof LoginState.LoggedIn;
    }

    public AccountManager getWalletManager() {
        return walletManager;
    }

    public ChatManager getInboxManager() {
        return inboxManager;
    }

    public List<MainMenuFragment.WarningEntry> getPendingWarnings() {
        // Reads every entry in the shared "TCLocationTracker" file. Keys that do not parse as
        // numbers, including the KILLED flag written by saveKilledFlag, are removed by this loop.
        SharedPreferences prefs = getSharedPreferences("TCLocationTracker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> all = prefs.getAll();
        ArrayList<String> keys = new ArrayList<String>(all.keySet());
        // Keys are sorted as strings, which matches time order only while the timestamps have the
        // same number of digits, as millisecond timestamps of the same era do.
        Collections.sort(keys);
        ArrayList<MainMenuFragment.WarningEntry> out = new ArrayList<MainMenuFragment.WarningEntry>(keys.size());
        for (String key : keys) {
            long ts;
            try {
                // Only numeric keys are warnings; anything else is queued for removal and skipped.
                ts = Long.parseLong(key);
            } catch (NumberFormatException e) {
                editor.remove(key);
                continue;
            }

            Object obj = all.get(key);

            // An entry survives only when its value is an Integer that fromReasonCode recognises.
            // The active flag is decoded from the same integer through isFlagged.
            if (obj instanceof Integer) {
                Integer reason = (Integer) obj;
                MainMenuFragment.WarningReason e = MainMenuFragment.WarningReason.fromReasonCode(reason);
                if (e != null) {
                    out.add(new MainMenuFragment.WarningEntry(ts, e, MainMenuFragment.WarningReason.isFlagged(reason)));
                    continue;
                }
            }
            // Entries with a non-Integer value or an unknown reason code are removed.
            editor.remove(key);
        }

        // All removals are committed together, once, after the loop.
        editor.apply();

        return out;
    }

    public void persistWarning(MainMenuFragment.WarningEntry entry) {
        SharedPreferences prefs = getSharedPreferences("TCLocationTracker", Context.MODE_PRIVATE);
        // The key is the timestamp as a decimal string and the value is the reason code with the
        // active flag encoded; two warnings raised in the same millisecond share a key, and the
        // later one replaces the earlier.
        prefs.edit().putInt(Long.toString(entry.getTimestamp()), entry.getReason().encodeFlag(entry.isActive())).apply();

        // The broadcast carries the same timestamp and encoded reason, and setPackage keeps it
        // within this app's package.
        Intent intent = new Intent("com.cyridor.driver.WARNING")
                .putExtra("timestamp", entry.getTimestamp())
                .putExtra("reason", entry.getReason().encodeFlag(entry.isActive()))
                .setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public String getCurrentTabTag() {
        // Returns the tag of the first registered tab, or null when no tab is registered.
        for (JobViewTabActivity tab : jobViewTabs) {
            return tab.getCurrentTabTag();
        }
        return null;
    }

    public void raiseWarning(MainMenuFragment.WarningReason reason) {
        // A plain warning is raised as not active.
        raiseTimedWarning(reason, false);
    }

    public PositionReporter getPositionReporter() {
        return positionReporter;
    }

    public void raiseTimedWarning(MainMenuFragment.WarningReason reason, boolean active) {
        // Timestamps come from the device clock, not server time, and become the preference key in
        // persistWarning.
        MainMenuFragment.WarningEntry e = new MainMenuFragment.WarningEntry(System.currentTimeMillis(), reason, active);
        persistWarning(e);
    }

    public DispatchDatabase getDispatchDatabase() {
        return dispatchDatabase;
    }

    /**
     * Called by SessionManager after each 5-minute ping: the UDP channel is checked and reopened
     * when it is no longer healthy.
     */
    public void onPing() {
        gatewayClient.checkHealth();
    }

    /**
     * Called by SessionManager when a dispatch session begins: the status notification comes up
     * with it.
     */
    public void onSessionStarted() {
        startSessionService();
    }

    /**
     * Called by SessionManager when the dispatch session ends.
     */
    public void onSessionEnded() {
        stopSessionService();
    }

    public void startSessionService() {

        // Starts the service first and then binds the connection; stopSessionService undoes both
        // in the same order.
        startService(new Intent(this, SessionService.class));

        sessionService.bind();
    }

    public static GeocodeService getGeocoder() {
        // Returns the same loader as getMapsService.
        return mapsLoader;
    }

    public SessionManager getSessionManager() {
        return connectionService;
    }

    public CardPaymentHandler getCardPaymentHandler() {
        return cardPaymentHandler;
    }

    public SmsEventNotifier getTextbackManager() {
        return driverSession;
    }

    public ExternalPaymentTracker getExternalPaymentTracker() {
        return externalPayments;
    }

    public PermitManager getPermitManager() {
        return statusManager;
    }

    /**
     * Created in onCreate with the zone tracker and job controller; null before that.
     */
    private app.valdator.ValdaTorManager valdaTorManager;

    public app.valdator.ValdaTorManager getValdaTorManager() {
        return valdaTorManager;
    }

    /**
     * Applies the stored units and printer type and follows their changes; held here because
     * shared preferences keep their listeners only weakly.
     */
    private app.command.SettingsListener settingsListener;

    /** Gives back the UDP port, so a later start in the same process can listen on it. */
    @Override
    public void onTerminate() {
        gatewayClient.stop();
        super.onTerminate();
    }

}
