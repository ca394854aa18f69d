/*
 * Coordinates a driver's shift and its jobs with the dispatch server. Each driver action becomes a
 * task that is added to jobQueue and applied at once to the local route (queueManager) and job
 * store (jobRepository); the server's answer then arrives in onSuccess or mapError, which merge
 * the returned job list through processJobsUpdate or roll local state back with resetJobs. After
 * each change, updateVehicleState derives the free or busy availability from the first route
 * entry, and StateListeners get integer event codes: 1 for a route change, 2 to 4 for shift state,
 * 5 and 6 for start-shift failures, 10 after command activity and 11 for pendingAction. A shift
 * runs through startTripWithInspection, then the POST_STARTSHIFT reply, which calls
 * applySessionData and setupQuanetro, and ends through reset. The last received job list is saved
 * under "jobqms" so a restart on the same vehicle can pass its timestamp to the server.
 */
package app.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.api.v2.ZoneApiTypes;
import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.config.ZoneCheckInRules;
import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.job.JobFinish;
import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareComponentTypes;
import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.common.data.payment.PaymentType;
import com.cyridor.common.data.payment.receipt.CompanyDetails;
import com.cyridor.common.data.payment.receipt.ReceiptTemplateVariant;
import com.cyridor.common.data.tariff.TariffOptions;
import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.common.data.vehicle.state.AvailabilityStatus;
import com.cyridor.common.data.workshift.DriverShift;
import com.cyridor.common.data.workshift.hoursofservice.HoursOfServiceNotice;
import com.cyridor.common.data.workshift.inspection.InspectionResult;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.GenericPopupActivity;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import actions.ActionParser;
import app.dialog.RejectDialogBuilder;
import app.dispatch3.BitUtils;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.dispatch3.Job;
import app.dispatch3.MicroPoint;
import app.dispatch3.UserIdentity;
import app.dispatch3.VehicleInfo;
import app.dispatch3.VehicleStatus;
import app.callback.ErrorListener;
import app.callback.ResultCallback;
import app.throttle.RequestRetrier;
import app.commands.BoolTask;
import app.commands.CallbackTask;
import app.commands.HandlerTask;
import app.commands.IntCodeTask;
import app.commands.JobFinishTask;
import app.commands.LevelTask;
import app.commands.LongOnlyTask;
import app.commands.SubmitTask;
import app.commands.TaskContext;
import app.galmemex.DispatchDatabase;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;
import app.queue.RouteDiffer;
import app.command.TaskQueue;
import dispatch.DispatchApi;
import app.serialize.CrashReporter;
import app.serialize.JsonMapper;
import app.rentenex.ConnectedQuanetro;
import app.rentenex.InAppQuanetro;
import app.rentenex.QuanetroController;
import app.location.MeterStatus;
import app.driverstate.DriverStateHub;
import app.driverstate.MeterFactory;
import app.geo.TripMath;
import app.assignment.GeoZone;
import app.relay.ExecutorRegistrar;

/**
 * Passes itself as the ResultCallback for most server requests, so their replies arrive in
 * onSuccess and mapError below.
 */
public class JobController implements ResultCallback, SessionManager.SessionListener, JobManager.Listener {

    /**
     * Used only by canCloseJob, which logs its decision when called with force set.
     */
    private static final Logger LOG = LoggerFactory.getLogger(JobController.class);

    /**
     * Backoff in milliseconds for retrying the queue after an error with bit 0x8000; mapError uses
     * the queue's start count as the index, capped at the last entry, so a count of 2 waits 1000
     * and any count of 5 or more waits 60000.
     */
    static final long[] refreshDelays = {500, 500, 1000, 5000, 30000, 60000};

    SessionManager session = null;
    JobManager jobRepository = null;
    DispatchDatabase preferences = null;

    /**
     * Holds commands in the order they were submitted; tryStart sends the next one, and
     * getQueueMode reports whether a request is running.
     */
    TaskQueue jobQueue = new TaskQueue();

    // 1 = free, any other value = not free
    int driverStatus = 1;
    // 1 = shift started, 2 = no shift, 3 = shift starting
    int vehicleState = 2;
    /**
     * Taken from the shift data's "cflg"; it falls back to VehicleInfo.availabilityFlags when that
     * key is absent and after reset.
     */
    int callFlags = 1;
    /**
     * Set to the selectedJobId passed to startTripWithInspection, and back to 0 when the
     * start-shift request fails or the shift is reset.
     */
    long lastFinishTime = 0;
    private VehicleInfo vehicleInfo = null;
    public PaymentOptions paymentOptions;
    /**
     * Counts the job queue updates applied since startTripWithInspection set it to 0;
     * processJobsUpdate changes job offer watching only when it is above 0.
     */
    int updateCount = 0;
    /**
     * Cleared whenever updateVehicleState finds the vehicle not free, when a shift starts and on
     * reset.
     */
    boolean closing = false;
    boolean outsideZone = false;
    private QuanetroConfiguration quanetroConfig;
    private CompanyDetails companyDetails;
    private ReceiptTemplateVariant receiptTemplate;
    /**
     * Persisted under "jobqms"; "qts" holds a queue timestamp and "jlist" the last route received,
     * which startTripWithInspection reads back through loadJobQueue.
     */
    private JsonObject2 jobQueueStore = null;
    /**
     * Context handed to every queued task so it can post to jobService and report back to this
     * controller.
     */
    private TaskContext commandFactory = null;
    /**
     * Server timestamp ("ts") of the last update applied; requests send it along, and
     * processJobsUpdate drops any update older than it.
     */
    long lastTimestamp = 0;

    public float distanceFare =0;
    public float distanceMeter =0;
    public float distanceTotal =0;

    public ArrayList<DistanceRate>distanceRates=new ArrayList<>();


    /**
     * Created without a Looper argument, so it posts to the thread that constructed this
     * controller; the retry timer and fetchFareQuote both run there.
     */
    Handler handler = new Handler();
    /**
     * Retries the job queue refresh; the attempt number travels as the request's param, and
     * mapError gives it back through throttle.onFailure when a GET_REFRESHJOBQUEUE request fails
     * with top flags set.
     */
    RequestRetrier throttle = new RequestRetrier(
            new RequestRetrier.RetryCallback(){

                @Override
                public void onAttempt(Integer attempt) {
                    // An attempt can be scheduled while a session exists and run after it has
                    // ended; in that case nothing is sent.
                    if(session.getSession() != null) {
                        jobService.refreshJobQueue(lastTimestamp, JobController.this, attempt);
                    }
                }

            },
            handler
    );
    /**
     * Posted with a delay from mapError after an error with bit 0x8000, so the queued commands are
     * tried again later instead of at once.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            jobQueue.tryStart();
        }
    };
    /**
     * 0 when idle, 1 while a hailed job or away update is posting, 2 after sendJobState, 3 while a
     * fare quote runs; every change goes through setPendingAction, which fires event 11.
     */
    private int pendingAction = 0;

    public interface JobOptions {
    }

    /**
     * Read only by setJobStatus: MANUAL limits which status changes pass when the session has
     * extra flags, and EXTERNAL_QUANETRO lets status 3 changes through whatever the meter's state.
     */
    public enum MeterStartMode {
        MANUAL, AUTO_STATES, EXTERNAL_QUANETRO
    }

    /**
     * The event codes and payloads are the ones passed to notifyListeners in this class; for event
     * 5 the payload is a string resource id.
     */
    public interface StateListener {
        void onStateChanged(int event, Object result);
    }

    public interface FareQuoteCallback {
        void onQuote(FareQuote fare);
    }

    /**
     * Thrown by finishJobPayment when the job is not found, or when canCloseJob refuses and force
     * is not set.
     */
    public class JobStateException extends Exception {
    }

    /**
     * addListener keeps it free of duplicates; notifyListeners iterates over a copy, so a listener
     * may add or remove listeners during dispatch.
     */
    ArrayList<StateListener> listeners = new ArrayList<>();

    /**
     * Owns the vehicle route (VehicleStatus) built from the server's "jlist", with queued commands
     * replayed on top of it through onItem and onBatch.
     */
    RouteDiffer queueManager;
    DriverApp driverApp;
    DispatchApi jobService;
    /**
     * Given each job whose JobFinishTask the server confirmed, through addRating.
     */
    PendingRatingManager gpsSource;

    FirebaseAnalytics analytics;
    NotificationManager notificationManager;

    /**
     * The order matters: the route and jobService have to exist before commandFactory is built
     * from them, and updateVehicleState needs the route, although the route is still empty here.
     */
    public JobController(DriverApp driverApp, SessionManager session_manager, JobManager job_manager, DispatchDatabase prefs, PendingRatingManager gpsSource) {
        queueManager = new RouteDiffer(new VehicleStatus(0, 0, new DriverShift()), job_manager);
        this.driverApp = driverApp;
        this.jobService = new DispatchApi(driverApp.getErrorToaster());

        session = session_manager;
        session_manager.addListener(this);

        jobRepository = job_manager;
        commandFactory = new TaskContext(jobService, session, this, driverApp);
        jobRepository.addListener(this);

        this.analytics = FirebaseAnalytics.getInstance(driverApp);

        try {
            // When nothing is stored under "jobqms", it starts from an empty store whose "qts" is
            // 0, so loadJobQueue finds no saved route.
            if ((jobQueueStore = prefs.loadJson("jobqms", 0L)) == null) {
                jobQueueStore = new JsonObject2();
                jobQueueStore.putInt("qts", 0);
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }

        // The route is still empty here, so this reports the vehicle as free and releases a held
        // zone.
        updateVehicleState();

        // Notification channels exist only from API 26; below that notificationManager stays null,
        // and notifyLostJob then always uses the popup activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) driverApp.getSystemService(Context.NOTIFICATION_SERVICE);
            // Deleting first lets the channel be created again with these settings, because an
            // existing channel keeps its importance.
            notificationManager.deleteNotificationChannel("tc-lost-job");
            NotificationChannel notificationChannel = new NotificationChannel("tc-lost-job", "lost-job", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("lost jobs");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        this.gpsSource = gpsSource;
        this.preferences = prefs;
    }

    /**
     * selectedId is the first route entry's id as it was before the update, so this detects that
     * the job the driver was on has been removed; any other removal only shows a toast.
     */
    private void notifyLostJob(long selectedId, ArrayList<Long> removedIds) {
        if (removedIds.size() > 0 && session.hasSession()) {
            if (removedIds.contains(selectedId)) {
                Job current = jobRepository.getJob(selectedId);
                // Jobs carrying flag bit 32 are removed without any sound or message.
                if (current != null && !current.hasFlag(32)) {
                    driverApp.getJobOfferManager().getNotifier().playNegative();

                    // When the app is in the background, a high-priority notification is posted;
                    // in the foreground, or without notification channels, a popup activity is
                    // opened instead.
                    if (notificationManager != null && !driverApp.isForeground()) {
                        Notification notification = new NotificationCompat.Builder(driverApp, "tc-lost-job")
                                .setSmallIcon(R.drawable.ic_tc_info)
                                .setContentTitle(driverApp.getString(R.string._jobqueue_current_job_removed))
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                                .setTimeoutAfter(2 * 3600 * 1000L)
                                .setAutoCancel(true)
                                .build();
                        // The fixed id 99 makes a newer notice replace the previous one; it also
                        // expires after 2 hours (2 * 3600 * 1000 ms).
                        notificationManager.notify(99, notification);
                    } else {
                        Intent settings = new Intent(driverApp.getApplicationContext(), DriverApp.resolveAlias(GenericPopupActivity.class));
                        settings.putExtra("message", driverApp.getString(R.string._jobqueue_current_job_removed));
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context rather than from an Activity.
                        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
                        driverApp.startActivity(settings);
                    }
                }
            } else {
                Toast.makeText(driverApp, R.string._jobqueue_current_job_removed, Toast.LENGTH_LONG).show();
            }

            // The jobs are removed only after the getJob lookup above, which needs the removed job
            // still in the store.
            jobRepository.removeJobs(removedIds);
        }
    }

    /**
     * With a null command, only the success flag is logged.
     */
    private void logJobFinished(boolean success, JobFinish command) {
        Bundle params = new Bundle();
        params.putBoolean("Success", success);
        if (command != null) {
            boolean obdMeter = false;
            for (FareComponent comp : command.fare.comps) {
                // Quanetro is reported as true if any fare component is trip_meter.
                if (comp.id.equals(FareComponentTypes.trip_meter.id)) {
                    obdMeter = true;
                }
            }
            params.putBoolean("Quanetro", obdMeter);
            params.putString("PaymentType", PaymentType.fromCode(command.pay_type).toString());
        }
        analytics.logEvent("JobFinished", params);
    }

    private void notifyEvent(int event) {
        notifyListeners(event, null);
    }

    /**
     * Each listener gets the same payload; notifyEvent passes null.
     */
    private void notifyListeners(int event, Object payload) {
        StateListener[] listeners = this.listeners.toArray(new StateListener[this.listeners.size()]);
        for (StateListener listener : listeners) {
            listener.onStateChanged(event, payload);
        }
    }

    /**
     * The route is rebuilt from its stored data, and then the queued commands are replayed onto
     * it, so local changes the server has not yet confirmed stay visible.
     */
    private void reloadJobs() {
        queueManager.reload();
        queueManager.onBatch(jobQueue);
        updateVehicleState();
        notifyEvent(1);
    }

    /**
     * Despite its name, this sets vehicleState (the shift state) and fires event 2, 3 or 4 for
     * states 1, 2 and 3; leaving the shift also sets the session service's availability to NONE.
     */
    private void setDriverStatus(int status) {
        vehicleState = status;
        switch (vehicleState) {
            case 1:
                notifyEvent(2);
                break;
            case 2:
                notifyEvent(3);
                driverApp.getSessionService().setAvailability(AvailabilityStatus.NONE.getCode());
                break;
            case 3:
                notifyEvent(4);
                break;
        }
    }

    /**
     * Applies the command locally before the server answers; if the server rejects it, mapError
     * undoes the change through resetJobs. Every caller in this class passes true, so event 1
     * always fires along with event 10.
     */
    private void submitCommand(TaskQueue.QueueItem item, boolean updateCurrentJob) {
        queueManager.onItem(item);
        jobRepository.applyUpdate(item, true);

        updateVehicleState();

        if (updateCurrentJob) {
            notifyEvent(1);
        }

        notifyEvent(10);
    }

    /**
     * Reads the start-shift reply. Optional parts such as payment options, meter config, company
     * details and receipt template are reset to null first, so values from an earlier shift do not
     * remain when a key is missing.
     */
    private void applySessionData(JsonObject2 shiftData) {

        JsonObject2 jPaymentOpts = shiftData.optObject("payment_options");
        this.paymentOptions = null;

        if (jPaymentOpts != null) {
            this.paymentOptions = JsonMapper.fromJson(jPaymentOpts.toString(), PaymentOptions.class);
        }

        callFlags = shiftData.optInt("cflg", VehicleInfo.availabilityFlags);

        JsonObject2 jVinfo = shiftData.optObject("vinfo");
        // A missing or unparsable "vinfo" leaves the previous vehicleInfo in place; only reset
        // clears it.
        if (jVinfo != null) {
            VehicleInfo vInfo = new VehicleInfo();
            try {
                vInfo.fromJson(jVinfo);
                vehicleInfo = vInfo;
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }

        JsonObject2 jShiftInfo = shiftData.optObject("shift_info");

        if (jShiftInfo != null) {
            this.driverApp.getSessionManager().getSessionConfig().setFareConfig(jShiftInfo);
            driverApp.getShiftDurationAlerts().onShiftChanged(this.driverApp.getSessionManager().getSessionConfig().fareConfig);
        } else {
            driverApp.getShiftDurationAlerts().onShiftChanged(null);
        }
        JsonObject2 config = shiftData.optObject("app_config");
        this.quanetroConfig = null;
        if (config != null) {
            JsonObject2 jQuanetro = config.optObject("quanetro");
            if (jQuanetro != null) {
                this.quanetroConfig = JsonMapper.fromJson(jQuanetro.toString(), QuanetroConfiguration.class);
            }
            // zone_check_in
            if(config.has("zone_check_in")){
                // Any failure here, including missing zone feature settings in the app config, is
                // logged and does not stop the rest of the session setup.
                try {
                    SessionManager.SessionConfig sc = driverApp.getSessionManager().getSessionConfig();
                    DriverAppConfig appConfig = driverApp.getSessionManager().getAppConfig();
                    boolean checkinEnabled = sc != null && sc.zoneCheckin;
                    ZoneTracker tripSession = driverApp.getZoneTracker();
                    ZoneCheckInRules checkinRules = CommonJSONMapper.get().readValue(config.getObject("zone_check_in").toString(), ZoneCheckInRules.class);
                    tripSession.setCheckInRules(checkinRules, checkinEnabled, appConfig.features.zone.check_in_when_leaving_zone, appConfig.features.zone.prefer_previous_zone);
                } catch (Exception e) {
                    CrashReporter.logError("Failed to get zone_check_in rules.", e);
                }
            }
            SessionManager.SessionConfig sconf = driverApp.getSessionManager().getSessionConfig();
            // The 15 * 60 = 900 default is restored on every shift that has an app config, then
            // replaced by "job_announce" from "zone_rules" when that key exists.
            sconf.defaultTimeout = 15 * 60;

            // zone_rules
            if (config.has("zone_rules")) {
                try {
                    JsonObject2 zoneRules = config.getObject("zone_rules");
                    if (zoneRules.has("job_announce")) {
                        sconf.defaultTimeout = zoneRules.getLong("job_announce");
                    }
                } catch (JsonException e) {
                    CrashReporter.logError("Failed to get zone_rules.", e);
                }
            }

            // zone_history
            try {
                // A fresh default is set first, so a missing or unparsable "zone_history" leaves
                // the default rather than the previous shift's value.
                sconf.zoneHistory = new ZoneApiTypes.ZoneHistoryInfo();
                if (config.has("zone_history")) {
                    sconf.zoneHistory = JsonMapper.fromJsonNode(config.getObject("zone_history"), ZoneApiTypes.ZoneHistoryInfo.class);
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        this.companyDetails = null;
        // The local variable shadows the field of the same name, which is why the field is written
        // through this.
        JsonObject2 companyDetails = shiftData.optObject("company_details");
        if (companyDetails != null) {
            this.companyDetails = JsonMapper.fromJsonNode(companyDetails, CompanyDetails.class);
        }

        this.receiptTemplate = null;
        JsonObject2 receiptTemplate = shiftData.optObject("pos_receipt_template");
        if (receiptTemplate != null) {
            this.receiptTemplate = JsonMapper.fromJsonNode(receiptTemplate, ReceiptTemplateVariant.class);
        }
        // This must run after quanetroConfig and paymentOptions are set above, because
        // setupQuanetro reads both.
        setupQuanetro();

        // inspection
        InspectionResult inspectionResult;
        // An inspection that fails to parse is treated the same as no inspection.
        try {
            JsonObject2 inspection = shiftData.optObject("inspection");
            if (inspection != null) {
                inspectionResult = JsonMapper.fromJsonNode(inspection, InspectionResult.class);
            } else {
                inspectionResult = null;
            }
        } catch (Exception e) {
            inspectionResult = null;
        }

        try {
            // Exceptions from the session are ignored, so a failure here cannot abort the shift
            // start.
            session.setPendingInspection(inspectionResult);  // set inspection data
            session.setCurrentInspection(null); // clear current inspection (if any)
        } catch (Exception e) {

        }
    }

    /**
     * Only the first route entry counts. An active job (type 1) or a pause (type 3) makes the
     * vehicle busy (2), a stop (type 2) with index 1 makes it 3, and an empty route or anything
     * else leaves it free (1).
     */
    private void updateVehicleState() {
        driverStatus = 1;

        VehicleStatus jobQueue = queueManager.getRoute();

        if (jobQueue.entries.isEmpty() == false) {
            VehicleStatus.ScheduleEntry current = jobQueue.entries.get(0);
            switch (current.type) {
                case 1:
                    VehicleStatus.JobEntry job = (VehicleStatus.JobEntry) current;
                    HailedJob activeJob = jobRepository.getJob(job.jobId);
                    if (activeJob != null && activeJob.isActive()) {
                        driverStatus = 2;

                        int zoneState = driverApp.getSessionManager().getSessionConfig().zoneDropLockState;
                        int tripsessionState = driverApp.getZoneTracker().getStateCode();
                        GeoZone containingZone = driverApp.getZoneTracker().getZoneAt(new MicroPoint(activeJob.route.from));

                        // With a drop lock state of, say, 2, a job whose status has reached 2 or
                        // more and whose pickup lies inside a zone keeps the tracker locked in
                        // that zone with state 3; once that condition fails, a state 3 lock is
                        // released to zone 0 with state 1.
                        if (zoneState > 0 && activeJob.state.status >= zoneState && containingZone != null) {
                            // Avoids entering the zone again when the tracker is already locked in
                            // that same zone.
                            if (tripsessionState != 3 || driverApp.getZoneTracker().getCurrentZoneId() != containingZone.id) {
                                driverApp.getZoneTracker().enterZone(containingZone.id, 3);
                            }
                        } else if (tripsessionState == 3) {
                            driverApp.getZoneTracker().enterZone(0, 1);
                        }
                    }

                    break;
                case 2:
                    VehicleStatus.StopEntry stop = (VehicleStatus.StopEntry) current;
                    if (stop.index == 1) {
                        driverStatus = 3;
                    }
                    break;
                case 3:
                    VehicleStatus.PauseEntry pause = (VehicleStatus.PauseEntry) current;
                    driverStatus = 2;
                    break;
            }
        }

        // The free or not-free event is sent on every call, not only when the value changes.
        if (driverStatus != 1) {
            this.closing = false;
            driverApp.dispatchEvent(app.relay.VehicleStatus.VEHICLE_NOTFREE.getValue(), "", ExecutorRegistrar.NO_OP_HANDLER);
        } else {
            driverApp.dispatchEvent(app.relay.VehicleStatus.VEHICLE_FREE.getValue(), "", ExecutorRegistrar.NO_OP_HANDLER);
        }

        driverApp.getSessionService().setAvailability(this.driverStatus);

        // && binds tighter than ||, so the zone is released when a free vehicle still holds lock
        // state 3, or when a busy vehicle is in state 2.
        if (driverStatus == 1 && driverApp.getZoneTracker().getStateCode() == 3 ||
                driverStatus == 2 && driverApp.getZoneTracker().getStateCode() == 2) {
            driverApp.getZoneTracker().enterZone(0, 1);
        }
    }

    public int getCallFlags() {
        return callFlags;
    }

    public int getDriverStatus() {
        return vehicleState;
    }

    public VehicleInfo getVehicleInfo() {
        return this.vehicleInfo;
    }

    /**
     * Returns 1 while a request is running, 0 while the queue's last index is still INITIAL_INDEX,
     * and 2 otherwise.
     */
    public int getQueueMode() {
        if (jobQueue.getState() == TaskQueue.STATE_RUNNING) {
            return 1;
        } else if (jobQueue.getLastIndex() == TaskQueue.INITIAL_INDEX) {
            return 0;
        } else {
            return 2;
        }
    }

    public QuanetroConfiguration getQuanetroConfig() {
        return quanetroConfig;
    }

    public QuanetroConfiguration getQuanetroConfiguration() {
        return quanetroConfig;
    }

    public QuanetroConfiguration getTariffs() {
        return quanetroConfig;
    }

    public QuanetroConfiguration getSettings() {
        return quanetroConfig;
    }

    /**
     * The vehicle's call flags (hailable, line bus, ...), as the shift data's "cflg" gave them.
     */
    public int getVehicleFlags() {
        return callFlags;
    }

    /**
     * Server time of the last job queue update applied.
     */
    public long getJobQueueTimestamp() {
        return lastTimestamp;
    }

    /**
     * 0 never synced, 1 a request is running, 2 synced.
     */
    public int getSyncState() {
        return getQueueMode();
    }

    /**
     * Availability as sent to the session service: 1 free, 2 busy, 3 away.
     */
    public int getAvailabilityCode() {
        return driverStatus;
    }

    public int getStatusCode() {
        return driverStatus;
    }

    public int getJobState() {
        return driverStatus;
    }

    /**
     * Shift state: 1 started, 2 no shift, 3 starting.
     */
    public int getShiftState() {
        return vehicleState;
    }

    public int getMode() {
        return vehicleState;
    }

    public int getPendingState() {
        return pendingAction;
    }

    /**
     * The vehicle this shift drives; 0 without a started shift.
     */
    public int getTariffGroupId() {
        return getPendingJobCount();
    }

    public boolean isMeterRunning() {
        // Checks the controller that DriverStateHub currently has selected, which setupQuanetro
        // chooses at shift start.
        app.rentenex.QuanetroController<?> controller = driverApp.getDriverStateHub().getActiveController();
        return controller != null && controller.isActive();
    }

    public boolean isOutsideZone() {
        return outsideZone;
    }

    /**
     * The driver marks the vehicle as free but outside its zone; listeners see event 1.
     */
    public void setOutsideZone(boolean outside) {
        // Listeners are notified only when the value actually changes.
        if (this.outsideZone != outside) {
            this.outsideZone = outside;
            notifyEvent(1);
        }
    }

    /**
     * Sends the away state: away for the given seconds, or back (0) when away is false.
     */
    public void setAway(int stopId, int seconds, boolean away) {
        // Passes stopId as the first argument and the seconds, or 0, as the second to
        // changeVehicleStatus.
        changeVehicleStatus(stopId, away ? seconds : 0);
    }

    public DispatchApi getServerApi() {
        return jobService;
    }

    public HailedJob getHailedJob() {
        return getActiveJob();
    }

    public void refresh() {
        requestRefresh();
    }

    /**
     * A push told the queue changed at the given server time; a refresh runs if ours is older.
     */
    public void update(long timestamp) {
        requestRefreshIfStale(timestamp);
    }

    public void applyJson(JsonObject2 result) {
        processJobsUpdate(result);
    }

    public void sendJob(HailedJob job, JobOptions options) {
        startJob(job, options);
    }

    /**
     * Gives the route's vehicleId while vehicleState is 1 (shift started), and 0 in any other
     * state.
     */
    public final int getPendingJobCount() {
        return vehicleState == 1 ? queueManager.getRoute().vehicleId : 0;
    }

    public final int getVehicleStatus() {
        return this.driverStatus;
    }

    /**
     * Reports queueManager.isDirty(), the same value that setOnline compares with.
     */
    public boolean isShiftActive() {
        return queueManager.isDirty();
    }

    public final boolean isClosing() {
        return closing;
    }

    public boolean isQuanetroEnabled() {
        // A config with a null mode counts as enabled; only a mode equal to "disabled", in any
        // letter case, turns it off, and no config at all also counts as disabled.
        return quanetroConfig != null && (quanetroConfig.mode == null || quanetroConfig.mode.equalsIgnoreCase("disabled") == false);
    }

    /**
     * Drops all local job changes and rebuilds from the server data; the commands still in
     * jobQueue are then replayed onto both the job store and the route.
     */
    public void resetJobs() {
        jobRepository.clearJobStates(false);
        queueManager.reload();
        jobRepository.applyUpdates(jobQueue, true);
        queueManager.onBatch(jobQueue);

        updateVehicleState();

        notifyEvent(1);
    }

    public void requestRefresh() {
        if (session.getSession() != null) {
            throttle.requestNext();
        }
    }

    public void requestRefreshIfStale(long minLastUpdate) {
        // Refreshes only when the pushed timestamp is newer than the last applied one; for
        // example, a push at 5000 after an update at 4000 refreshes, and one at 4000 does not.
        if (session.getSession() != null && lastTimestamp < minLastUpdate) {
            throttle.requestNext();
        }
    }

    public void processJobsUpdate(JsonObject2 result) {
        try {
            long lastUpdate = result.getLong("ts");
            // >= lets an update with the same timestamp be applied again, while older ones are
            // dropped whole.
            if (lastUpdate >= lastTimestamp) {
                JsonArray jobList = result.getArray("jobs");
                jobRepository.updateJobs(jobList, false);

                // The queued commands are applied again on top of the server's jobs so their
                // effects are not lost.
                jobRepository.applyUpdates(jobQueue, true);

                ArrayList<Long> removedIds = new ArrayList<>();
                ArrayList<Long> addedIds = new ArrayList<>();
                // Read before the route changes, so notifyLostJob can tell whether the job that
                // was first has been removed.
                long firstId = queueManager.getFirstId();

                JsonObject2 jobListStruct = result.optObject("jlist");
                if (jobListStruct != null) {
                    queueManager.apply(jobListStruct, addedIds, removedIds);
                    reloadJobs();

                    // "qts" stores lastTimestamp as it was before this update, because
                    // lastTimestamp is only advanced after this block.
                    jobQueueStore.putLong("qts", lastTimestamp);
                    jobQueueStore.putObject("jlist", jobListStruct);
                    preferences.saveJson("jobqms", jobQueueStore, System.currentTimeMillis());

                    try {
                        JsonObject2 hos = jobListStruct.optObject("hos");
                        if (hos != null) {
                            HoursOfServiceNotice notice = JsonMapper.fromJsonNode(hos, HoursOfServiceNotice.class);
                            driverApp.getShiftDurationAlerts().onHoursOfServiceNotice(notice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Advanced even when the update had no "jlist".
                lastTimestamp = lastUpdate;
                notifyLostJob(firstId, removedIds);

                // Skipped on the first update after a shift start, so the jobs already in the
                // queue at that point are not passed to the offer manager.
                if (updateCount > 0) {
                    if (addedIds.size() > 0) {
                        driverApp.getJobOfferManager().watchJobs(addedIds);
                    }
                    if (removedIds.size() > 0) {
                        driverApp.getJobOfferManager().unwatchJobs(removedIds);
                    }
                }

                updateCount++;
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    public void arriveAtJob(long jobId) {
        rejectJob(jobId);
    }

    /**
     * Queues the rejection of the job (LongOnlyTask posts it to the server).
     */
    public void rejectJob(Long jobId) {
        // Like the other command methods, this queues the task for sending and applies it locally
        // at once through submitCommand.
        LongOnlyTask command = new LongOnlyTask(jobId, commandFactory);
        jobQueue.add(command);
        submitCommand(command, true);
    }

    public void confirmRejectJob(Activity parentActivity, final long jobId) {
        // The confirm action goes through driverApp.getJobController(), so it reaches whichever
        // controller the app holds when the driver taps Yes.
        new RejectDialogBuilder(parentActivity).show(R.string.Reject_job, R.string.Are_you_sure_q, R.string.Yes, R.string.No,
                o -> driverApp.getJobController().rejectJob(jobId), jobId);
    }

    public void changeVehicleStatus(int newStatus, int oldStatus) {
        // The IntCodeTask takes oldStatus first and newStatus second.
        IntCodeTask command = new IntCodeTask(oldStatus, newStatus, commandFactory);
        jobQueue.add(command);
        submitCommand(command, true);
    }

    /**
     * Sets the state of a stop on the schedule (2: the driver finished it); it goes out as an away
     * state for that stop id.
     */
    public void setStopState(int stopId, int state) {
        // Here the state comes first and the stop id second.
        IntCodeTask command = new IntCodeTask(state, stopId, commandFactory);
        jobQueue.add(command);
        submitCommand(command, true);
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
        notifyEvent(11);
    }

    public void setOnline(long onBreakStopId, boolean available) {
        // Queues a command only when the requested availability differs from
        // queueManager.isDirty(), so repeated calls send nothing.
        if (queueManager.isDirty() != available) {
            BoolTask command = new BoolTask(available, onBreakStopId, commandFactory);
            jobQueue.add(command);
            submitCommand(command, true);
        }
    }

    public void setJobModeNoLocation(long jobId, int status, MeterStartMode demoMode) {
        setJobStatus(jobId, status, demoMode, null);
    }

    /**
     * Does nothing for an unknown job or a status the job already has.
     */
    public void setJobStatus(final long jobId, final int status, MeterStartMode startMode, ErrorListener errorListener) {
        Job job = jobRepository.getJob(jobId);
        if (job != null && job.state.status != status) {
            // With MANUAL start and session extra flags, only the change from status 0 to 1
            // passes; for example, 1 to 2 returns without queuing anything.
            if (startMode == MeterStartMode.MANUAL && driverApp.getSessionManager().getSessionConfig().hasExtraFlags()) {
                if (job.state.status != 0 || status != 1) {
                    return;
                }
            }

            QuanetroController<?> controller = driverApp.getDriverStateHub().getActiveController();
            // Changes into or out of status 3 wait for the meter: with a selected controller that
            // is not ready and a start mode other than EXTERNAL_QUANETRO, a change from 2 to 3 is
            // dropped without error, while 1 to 2 still goes through.
            if (controller == null || controller.isQuanetroReady() || startMode == MeterStartMode.EXTERNAL_QUANETRO
                    || job.state.status != 3 && status != 3) {
                HandlerTask handlerTask = new HandlerTask(status, errorListener, jobId, commandFactory);
                jobQueue.add(handlerTask);
                submitCommand(handlerTask, true);
            }
        }
    }

    public final void setClosing(boolean closing) {
        this.closing = closing;
    }

    public void startJob(HailedJob j, JobOptions options) {
        UserIdentity identity = session.getSession();
        if (identity != null) {
            final HailedJob job = jobRepository.prepareNewJob(j, identity);
            // sourceType 2 marks a street hail; finishJob always geocodes such jobs, and
            // canCloseJob never holds them back.
            job.assignment.sourceType = 2;

            // The anonymous callback forwards to this controller's handlers, so the reply runs
            // through the POST_HAILEDJOB cases of onSuccess and mapError.
            jobService.postHailedJob(job, lastTimestamp, new ResultCallback() {
                @Override
                public int mapError(String command, Object param, int code) {
                    return JobController.this.mapError(command, param, code);
                }

                @Override
                public void onSuccess(String command, Object param, JsonObject2 response) {
                    JobController.this.onSuccess(command, param, response);
                }
            });

            // Both the success and the error case of POST_HAILEDJOB set pendingAction back to 0.
            setPendingAction(1);
        }
    }

    /**
     * Goes straight to the server rather than through jobQueue, so nothing is changed locally
     * until the reply's job list is merged.
     */
    public void sendJobState(final long jobId, final int status, final boolean ruleBreach) {
        if (session.getSession() != null) {
            jobService.postSetJobState(jobId, status, ruleBreach, lastTimestamp, this);
            setPendingAction(2);
        }
    }

    /**
     * The callback runs after both success and failure, and pendingAction returns to 0 in either
     * case.
     */
    public void sendAwayUpdate(final long jobId, final Location location, final int status, final Runnable callback) {
        if (session.getSession() != null) {
            jobService.addJobNode(jobId, location, status, new ResultCallback() {
                @Override
                public int mapError(String command, Object param, int code) {
                    setPendingAction(0);
                    if (callback != null) {
                        callback.run();
                    }
                    return code;
                }

                @Override
                public void onSuccess(String command, Object param, JsonObject2 response) {
                    setPendingAction(0);
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
            setPendingAction(1);
        }
    }

    @Override
    public int mapError(String command, Object param, int code) {

        // Only queued commands carry a QueueItem param; refresh attempts carry an Integer and
        // other requests carry other objects or none.
        TaskQueue.QueueItem item = param != null && param instanceof TaskQueue.QueueItem ? (TaskQueue.QueueItem) param : null;

        if (item != null) {
            // Bit 4 ends the command and rebuilds the local state from the server data, which
            // removes its optimistic change.
            if ((code & 4) != 0) {
                item.finish(TaskQueue.INITIAL_INDEX);
                resetJobs();
            } else if ((code & 0x8000) != 0) {
                jobQueue.updatePosition(item, TaskQueue.STATE_FINISHED);

                handler.removeCallbacks(refreshTask);
                // For example, a start count of 3 picks refreshDelays[3] = 5000, so the queue is
                // retried 5 seconds later; any earlier pending retry is removed first.
                long delay = refreshDelays[(int) Math.min(refreshDelays.length - 1, (long) jobQueue.getStartCount())];
                handler.postDelayed(refreshTask, delay);
            } else {
                jobQueue.updatePosition(item, TaskQueue.STATE_FINISHED);
                // Other errors are retried at once up to a start count of 3; after that the
                // command is given up and its local effect removed through resetJobs.
                if (jobQueue.getStartCount() < 3) {
                    jobQueue.tryStart();
                } else {
                    item.finish(TaskQueue.INITIAL_INDEX);
                    resetJobs();
                }
            }

            notifyEvent(10);
        }

        // The action name picks further handling; POST_JOBFINISHED records the failure and then
        // falls through to the cases that do nothing.
        switch (ActionParser.parse(command)) {
            case GET_REFRESHJOBQUEUE:
                if (BitUtils.hasTopFlags(code) && param instanceof Integer) {
                    throttle.onFailure((int) param);
                }
                break;
            case POST_AWAYSTATE:
                break;
            case POST_JOBFINISHED:
                if (param != null && param instanceof JobFinishTask) {
                    logJobFinished(false, ((JobFinishTask) param).jobFinish);
                }
            case POST_JOBSTATE:
            case POST_SETJOBCLEARING:
                break;
            case POST_STARTSHIFT:
                // The high word of the code selects the start-shift failure; the four listed ones
                // go to listeners as event 5 with a message resource, or as event 6, and code
                // becomes 0 so the caller gets 0 back.
                int errorType = BitUtils.highWord(code);
                switch (errorType) {
                    case 7995392:
                        notifyListeners(5, R.string.vehicle_blocked);
                        code = 0;
                        break;
                    case 7405568:
                        notifyListeners(5, R.string._result_vehicle_overusage);
                        code = 0;
                        break;
                    case 7471104:
                        notifyListeners(5, R.string._result_insufficient_funds);
                        code = 0;
                        break;
                    case 8585216:
                        notifyEvent(6);
                        code = 0;
                        break;
                }

                // Whatever the error, a failed start leaves the shift state at 2 (no shift).
                lastFinishTime = 0;
                setDriverStatus(2);
                break;
            // Falls through so a failed hailed job also clears pendingAction.
            case POST_HAILEDJOB:
                jobRepository.clearCurrentJob();
            case POST_SCHEDULEDAWAY:
            case POST_STARTBUSRUN:
                setPendingAction(0);
                break;
        }
        // A HandlerTask with an error listener handles the error itself, and 0 is returned to the
        // caller.
        if (param instanceof HandlerTask) {
            ErrorListener callback = ((HandlerTask) param).handler;
            if (callback != null) {
                callback.onError(code);
                return 0;
            }
        }
        return code;
    }

    /**
     * Counters are cleared so the shift starts from an empty sync state, and the first update will
     * not change offer watching.
     */
    public void startTripWithInspection(int vehicleId, long selectedJobId, InspectionResult inspection) {
        if (session.getSession() != null) {
            closing = false;
            lastTimestamp = 0;
            updateCount = 0;

            VehicleStatus js = loadJobQueue();
            // The saved "qts" is reused only when the saved route belongs to the same vehicle;
            // otherwise 0 is sent.
            if (js != null && js.vehicleId == vehicleId) {
                lastTimestamp = jobQueueStore.getLong("qts");
            }

            jobService.postStartShift(vehicleId, selectedJobId, lastTimestamp, inspection, JobController.this);

            // State 3 (starting) lasts until the POST_STARTSHIFT reply sets 1, or an error sets 2.
            setDriverStatus(3);
            lastFinishTime = selectedJobId;

            driverApp.getLocationTracker().flush();

            preferences.purgeOldJobs();
        }
    }

    @Override
    public void onSuccess(String command, Object param, JsonObject2 result) {
        long jobId = 0;
        // Queued commands are finished here, before any reply handling; a Long param is kept in
        // jobId for the sync step below.
        if (param != null) {
            if (param instanceof TaskQueue.QueueItem) {
                ((TaskQueue.QueueItem) param).finish(TaskQueue.INITIAL_INDEX);
            } else if (param instanceof Long) {
                jobId = (long) param;
            }
        }

        switch (ActionParser.parse(command)) {
            case GET_REFRESHJOBQUEUE:
                processJobsUpdate(result);
                break;
            // After logging and queuing a rating, a finished job continues as a job state reply.
            case POST_JOBFINISHED:
                if (param != null && param instanceof JobFinishTask) {
                    logJobFinished(true, ((JobFinishTask) param).jobFinish);
                    gpsSource.addRating(jobRepository.getJob(((JobFinishTask) param).id));
                }
                // fall through
            case POST_JOBSTATE:
            case POST_AWAYSTATE:
                processJobsUpdate(result);

                // phoneTime is the current time minus the Long param, and it is passed with the
                // reply's "ts" (0 when absent) to updateSyncOffset.
                if (jobId != 0) {
                    long serverTime = result.optLong("ts", 0L);
                    long phoneTime = System.currentTimeMillis() - jobId;
                    SessionManager.updateSyncOffset(serverTime, phoneTime);
                }
                break;
            case POST_SETJOBCLEARING:
                processJobsUpdate(result);
                break;
            // Falls through so the hailed job reply also merges the job list and clears
            // pendingAction.
            case POST_HAILEDJOB:
                jobRepository.clearCurrentJob();
            case POST_SCHEDULEDAWAY:
            case POST_STARTBUSRUN:
                processJobsUpdate(result);
                setPendingAction(0);
                break;
            case POST_STARTSHIFT:
                // Session data goes first so payment options and the meter exist before the jobs
                // are merged, and the shift only counts as started after that.
                applySessionData(result);
                processJobsUpdate(result);
                setDriverStatus(1);
                break;
            default:
                break;
        }

        // Every reply, whatever its action, lets the next queued command go out.
        jobQueue.tryStart();

        notifyEvent(10);
    }

    @Override
    public void onStatusChanged(int newStatus) {
        // Only status 2 has an effect here: it rebuilds the route with the queued commands
        // replayed.
        switch (newStatus) {
            case 2:
                reloadJobs();
                break;
        }
    }

    /**
     * An unknown job id sends nothing.
     */
    public void finishJob(JobFinish command, FareReceipt receipt) {
        HailedJob job = jobRepository.getJob(command.job_id);
        if (job != null) {
            // The finish location takes the job's destination text, and a blank text makes
            // geocoding required.
            command.location.name = job.route.toText;

            boolean addDetour = job.assignment.sourceType == 2;
            boolean geocodeRequired = addDetour || (command.location.name == null || command.location.name.trim().isEmpty());

            if (!geocodeRequired) {
                double distToStop = TripMath.haversineDistance(command.location.coords, job.route.to);

                // For example, a job with a destination text, addStops enabled and a distance of
                // 120 from the planned drop-off gets addDetour set, and with it geocodeRequired.
                if (driverApp.getSessionManager().getSessionConfig().addStops == true && distToStop > 50.0) {
                    addDetour = true;
                }

                geocodeRequired |= addDetour;
            }

            JobFinishTask finishTask = new JobFinishTask(command, commandFactory, geocodeRequired, receipt);
            jobQueue.add(finishTask);
            submitCommand(finishTask, true);
        }
    }

    /**
     * Builds a fare with a single component and passes it to finishJob.
     */
    public void completeJob(long job_id, long tot, int pay_type, String currency, int componentType, String tariff_id, FareReceipt receipt) {
        JobFinish command = new JobFinish();
        command.job_id = job_id;

        command.fare = new Fare();
        command.fare.tariff_id = tariff_id;
        command.fare.currency = currency;
        command.fare.comps = new ArrayList<>();

        FareComponent comp = new FareComponent();

        // componentType 0 gives a meter component, 1 a flat one; any other value leaves comp.id
        // unset.
        switch (componentType) {
            case 0:
                comp.id = FareComponentTypes.trip_meter.id;
                break;
            case 1:
                comp.id = FareComponentTypes.trip_flat.id;
                break;
        }

        // The whole amount is the subtotal with no VAT or discount, so a tot of 2500 gives sub
        // 2500, vat 0 and dis 0.
        comp.tot = tot;
        comp.sub = tot;
        comp.vat = 0;
        comp.dis = 0;

        command.fare.comps.add(comp);

        command.pay_type = pay_type;

        command.location = new Location();
        // GeoPoint takes longitude first, then latitude.
        command.location.coords = new GeoPoint(driverApp.getLocationTracker().getLastLocation().getLongitude(), driverApp.getLocationTracker().getLastLocation().getLatitude());

        finishJob(command, receipt);
    }

    /**
     * Ends the shift: it tells the server when a session exists and clears the local shift data.
     */
    public void reset(){
        quanetroConfig=null;

        closing = false;

        if (session.getSession() != null) {
            jobService.postEndShift(this);
        }

        lastTimestamp = 0L;
        // setDriverStatus(2) fires event 3 and sets the session availability to NONE; driverStatus
        // is then set to 1 without any free event being sent.
        setDriverStatus(2);
        driverStatus = 1;
        lastFinishTime = 0L;
        callFlags = VehicleInfo.availabilityFlags;
        vehicleInfo = null;

        driverApp.getLocationTracker().reset();
        driverApp.getSessionManager().getSessionConfig().setFareConfig(null);

    }

    /**
     * Uses the same first-entry rule as updateVehicleState, but only while vehicleState is 1
     * (shift started).
     */
    public HailedJob getActiveJob() {
        if (vehicleState == 1) {
            VehicleStatus jobQueue = getJobQueue();
            if (jobQueue.entries.isEmpty() == false) {
                VehicleStatus.ScheduleEntry current = jobQueue.entries.get(0);
                if (current.type == 1) {
                    VehicleStatus.JobEntry job = (VehicleStatus.JobEntry) current;
                    HailedJob activeJob = jobRepository.getJob(job.jobId);
                    if (activeJob != null && activeJob.isActive()) {
                        return activeJob;
                    }
                }
            }
        }

        return null;
    }

    public int getPendingAction() {
        return pendingAction;
    }

    @Override
    public void onEvent(int code, Object object) {
        // Only event code 2 is handled, and it ends the shift through reset.
        switch (code) {
            case 2:
                reset();
                break;
        }
    }

    public CompanyDetails getCompanyDetails() {
        return companyDetails;
    }

    public List<ExtrasTemplate> getExtras(ArrayList<FareComponent> comps, ExtrasTemplate.RateTarget type) {
        return buildExtras(comps, type);
    }

    public List<ExtrasTemplate> selectExtras(ArrayList<FareComponent> comps, ExtrasTemplate.RateTarget type) {
        return buildExtras(comps, type);
    }

    /**
     * Returns the template objects themselves, not copies, so callers share them with
     * quanetroConfig.
     */
    public List<ExtrasTemplate> buildExtras(ArrayList<FareComponent> comps, ExtrasTemplate.RateTarget type) {
        List<ExtrasTemplate> extrasList = new ArrayList<>();
        long calcSubtotal = 0;
        // An empty comps list gives a subtotal of 0, so every extra with a positive rate then gets
        // sub 0.
        for (FareComponent fc : comps) {
            calcSubtotal += fc.sub;
        }

        // Requires quanetroConfig to be non-null.
        TariffOptions tariffOpts = quanetroConfig.tariff_options;
        if (tariffOpts != null && tariffOpts.extras != null) {
            for (ExtrasTemplate et : tariffOpts.extras) {
                extrasList.add(et);
                if (et.rate_charge != null && et.rate_charge.rate > 0) {
                    // This sets sub to the subtotal times rate / 1000. For example, a subtotal of
                    // 12000 with a rate of 150 gives 12.0 * 0.15 * 1000 = 1800. The template
                    // objects inside quanetroConfig are changed in place, so an extra with no
                    // positive rate keeps whatever sub it held before.
                    et.sub = (long) ((calcSubtotal / 1000.0) * (et.rate_charge.rate / 1000.0) * 1000);
                }
            }
        }

        return extrasList;
    }

    public VehicleStatus getJobQueue() {
        return queueManager.getRoute();
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public PaymentOptions getPaymentOptions() {
        return paymentOptions;
    }

    /**
     * Returns null when no route was saved or it fails to parse; the vehicleId is then checked by
     * startTripWithInspection.
     */
    VehicleStatus loadJobQueue() {
        try {
            JsonObject2 stuff = jobQueueStore.optObject("jlist");
            if (stuff != null) {
                VehicleStatus basics = new VehicleStatus(0, 0, new DriverShift());
                basics.fromJson(stuff);
                return basics;
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }

        return null;
    }

    public ReceiptTemplateVariant getReceiptTemplate() {
        return receiptTemplate;
    }

    public void cancelJob(long jobId, int cancelFlag) {
        Bundle flags = new Bundle();
        String limitationString = null;
        // These two codes match the reasons offered by showCancelDialog; other flags are sent
        // without a reason in the analytics event.
        switch (cancelFlag) {
            case 262144:
                limitationString = "STATUS_CANCELED";
                break;
            case 131072:
                limitationString = "STATUS_NOSHOW";
                break;
        }
        if (limitationString != null) {
            flags.putString("Reason", limitationString);
        }
        LevelTask command = new LevelTask(jobId, cancelFlag, commandFactory);
        jobQueue.add(command);
        submitCommand(command, true);
        // The analytics event is logged after the command is queued, whether or not the server
        // accepts it.
        analytics.logEvent("JobCanceled", flags);
    }

    public void finishJobPayment(final DriverAppActivity paymentPicker, long jobId, boolean force) throws JobStateException {
        HailedJob job = driverApp.getJobManager().getJob(jobId);
        if (job == null) {
            throw new JobStateException();
        }
        // force skips this wait check, and further on it also skips the finish dialog.
        if (!driverApp.getJobController().canCloseJob(job.jobId, false) && !force) {
            throw new JobStateException();
        }

        QuanetroController<?> meter = driverApp.getDriverStateHub().getActiveController();
        // A running meter is paused before payment, so the fare stops changing while it is
        // settled.
        if (meter != null && meter.isSessionInitialized()) {
            meter.sendCommand(QuanetroController.ControlCommand.PAUSE);
        }

        // Payment is skipped when session flag 1 is off and the payment type is 0 or -1; for type
        // 10, the type's hide_fare setting can also cause a skip.
        boolean skipPayment = !driverApp.getSessionManager().getSessionConfig().hasFlag(1) && (job.getExtra().paymentType == 0 || job.getExtra().paymentType == -1);
        if (job.getExtra().paymentType == 10) {
            PaymentOptions paymentOptions = driverApp.getJobController().getPaymentOptions();
            if (paymentOptions != null) {
                if (paymentOptions.types != null) {
                    PaymentOptions.TypeSetting typeSetting = paymentOptions.types.get(job.getExtra().paymentType);
                    if (typeSetting != null) {
                        skipPayment = skipPayment | typeSetting.hide_fare;
                    }
                }
            }
        }
        boolean needReceipt = !driverApp.getSessionManager().getSessionConfig().hasFlag(64) && !skipPayment;

        // Without force, a skipped payment goes to the finish dialog; otherwise the payment flow
        // starts, with the skip passed along.
        if (skipPayment && !force) {
            paymentPicker.showJobFinishDialog();
        } else {
            // The cashier's flow takes the skip as its fast flow; it decides on receipts itself,
            // so needReceipt is not passed on.
            driverApp.getPaymentManager().startPaymentFlow(job.jobId, false, skipPayment);
        }
    }

    /**
     * Shows nothing while canCloseJob refuses.
     */
    public void showCancelDialog(Activity parentActivity, final long jobId) {
        if (driverApp.getJobController().canCloseJob(jobId, false)) {
            // reasonCodes runs parallel to reasons, so the tapped index selects the code; code 0
            // is "don't cancel" and sends nothing.
            final List<Integer> reasonCodes = new ArrayList<>();
            List<CharSequence> reasons = new ArrayList<>();

            reasonCodes.add(131072);
            reasons.add(parentActivity.getString(R.string.jobcancel_reason_noshow));

            // Session flag 4096 hides the plain cancel reason, leaving only no-show and "don't
            // cancel".
            if (!driverApp.getSessionManager().getSessionConfig().hasFlag(4096)) {
                reasonCodes.add(262144);
                reasons.add(parentActivity.getString(R.string.jobcancel_reason_cancel));
            }

            reasonCodes.add(0);
            reasons.add(parentActivity.getString(R.string.jobcancel_reason_dont_cancel));
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
            builder.setTitle(R.string.jobcancel_reason_title);
            builder.setItems(reasons.toArray(new CharSequence[reasons.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (reasonCodes.get(item) != 0) {
                        driverApp.getJobController().cancelJob(jobId, reasonCodes.get(item));
                    }
                }
            });
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void addListener(StateListener callback) {
        if (listeners.contains(callback) == false) {
            listeners.add(callback);
        }
    }

    public void removeListener(StateListener callback) {
        listeners.remove(callback);
    }

    /**
     * pendingAction stays 3 until the callback runs once with a quote or with null; the work is
     * posted to handler, so the quote never arrives inside this call.
     */
    public void fetchFareQuote(final long jobId, final GeoPoint position, final FareQuoteCallback container) {
        final FareQuoteCallback callback = new JobController.FareQuoteCallback() {

            @Override
            public void onQuote(FareQuote fare) {
                setPendingAction(0);
                if (container != null) {
                    container.onQuote(fare);
                }
            }

        };

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public int mapError(String name, Object param, int code) {
                callback.onQuote(null);
                return 0;
            }

            @Override
            public void onSuccess(String name, Object param, JsonObject2 result) {
                FareQuote fare = null;
                try {
                    JsonObject2 farePart = result.optObject("fare");
                    if (farePart != null) {
                        fare = JsonMapper.fromJsonNode(farePart, FareQuote.class);
                        // Only a quote of type 1 is passed on; any other type, a missing "fare" or
                        // a parse failure gives null.
                        if (fare.type != 1) {
                            fare = null;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    callback.onQuote(fare);
                }
            }
        };

        setPendingAction(3);

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (session.getSession() != null) {
                        Job job = jobRepository.getJob(jobId);
                        if (job != null) {
                            // The job is copied through its JSON, so changing route.to affects
                            // only the copy sent for the quote.
                            HailedJob temp = new HailedJob(job.toJson());
                            temp.route.to = position;
                            jobService.checkFareQuote(temp, resultCallback);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                } catch (Throwable e) {
                    callback.onQuote(null);
                    throw e;
                }
                callback.onQuote(null);
            }
        });
    }

    public void sendJobUpdate(long jobId, HailedJob editedJob) {
        SubmitTask command = new SubmitTask(jobId, editedJob, commandFactory);
        jobQueue.add(command);
        submitCommand(command, true);
    }

    /**
     * force only turns on logging; it does not change the answer.
     */
    public boolean canCloseJob(long jobId, boolean force) {
        long jobCloseTimeout = this.driverApp.getSessionManager().getSessionConfig().minWaitMillis;
        if (jobCloseTimeout > 0) {
            Job job = driverApp.getJobManager().getJob(jobId);
            // The wait applies only to jobs past status 0 that are not street hails; any other
            // job, an unknown job or a timeout of 0 returns true.
            if (job != null && job.state.status > 0 && job.assignment.sourceType != 2) {
                long waitStartTime = Math.max(job.stopTimes.arrival, job.scheduledTime);
                if (waitStartTime == 0) {
                    waitStartTime = job.stopTimes.pickup;
                }
                // For example, with a timeout of 300000, an arrival at 1000000, a schedule at
                // 900000 and a server time of 1250000, the wait starts at 1000000, 250000 have
                // passed and the job cannot be closed yet.
                boolean canClose = waitStartTime != 0 && (SessionManager.serverTimeMillis() - waitStartTime) > jobCloseTimeout;
                if (force) {
                    LOG.info(String.format("canCloseJob: %s, id: %d, sched: %d, arr: %d, pob: %d, now: %d", canClose ? "yes" : "no", job.jobId, job.scheduledTime / 1000, job.stopTimes.arrival / 1000, job.stopTimes.pickup / 1000, SessionManager.serverTimeMillis() / 1000));
                }
                return canClose;
            }
        }
        return true;
    }

    /**
     * Picks the meter for the shift: an in-app meter when the mode starts with "in_app" and tariff
     * and payment options exist, otherwise a connected meter when the device supports one,
     * otherwise none.
     */
    public void setupQuanetro() {
        DriverStateHub bookingState = this.driverApp.getDriverStateHub();
        me.QuanetroController quanetroController = this.driverApp.getRideController();

        // Options are cleared first so those of an earlier shift remain only when an in-app meter
        // applies them again.
        MeterFactory.applyOptions(null);

        DriverAppConfig.ExternalMeterFeature obdFeature = null;
        try {
            obdFeature = session.getAppConfig().features.external_meter;
        } catch (Exception e) {
        }
        if (quanetroConfig != null) {
            quanetroController.setMeterSelection(quanetroConfig.mode, obdFeature);

            if (quanetroConfig.mode != null &&
                    quanetroConfig.mode.startsWith("in_app") &&
                    quanetroConfig.tariff_options != null &&
                    paymentOptions != null) {

                // The in-app meter reads the trip over OBD2 when the controller has OBD selected,
                // and over GPS otherwise.
                InAppQuanetro.ConnectionType ct = InAppQuanetro.ConnectionType.GPS;
                if (quanetroController.isObdSelected()) {
                    ct = InAppQuanetro.ConnectionType.OBD2;
                }

                InAppQuanetro meter = new InAppQuanetro(this.driverApp, this.session, this.quanetroConfig, this.paymentOptions, ct, bookingState);
                bookingState.registerController(meter.getModel(), meter);
                bookingState.selectController(meter.getModel());

                if (quanetroConfig.options != null) {
                    MeterFactory.applyOptions(quanetroConfig.options.in_app);
                }

                return;
            } else if (quanetroController.isMeterSupported()) {
                // Without an external_meter_start option, the start action defaults to
                // STREET_PICK.
                final QuanetroConfiguration.QuanetroStartAction startAction = quanetroConfig.options != null && quanetroConfig.options.external_meter_start != null
                        ? quanetroConfig.options.external_meter_start : QuanetroConfiguration.QuanetroStartAction.STREET_PICK;
                ConnectedQuanetro meter = new ConnectedQuanetro(new ConnectedQuanetro.StartEventResolver() {
                    @Override
                    public ConnectedQuanetro.StartEvent resolve(MeterStatus.MeterState meterState) {
                        // Only a meter going to HIRED produces a start event, taken from the
                        // preferences; every other state gives NOP.
                        if (meterState == MeterStatus.MeterState.HIRED) {
                            return ConnectedQuanetro.StartEvent.fromPreferences(
                                    startAction,
                                    PreferenceManager.getDefaultSharedPreferences(driverApp),
                                    driverApp);
                        }

                        return ConnectedQuanetro.StartEvent.NOP;
                    }
                },
                        quanetroController.getMeterType(),
                        this.quanetroConfig,
                        this.paymentOptions,
                        this.driverApp,
                        bookingState);
                bookingState.registerController(meter.getModel(), meter);
                bookingState.selectController(meter.getModel());
                return;
            }
        } else {
            // With no quanetro config, the selection is set to "in_app_gps", but the controller
            // still ends up as NONE.
            quanetroController.setMeterSelection("in_app_gps", obdFeature);
        }

        // Reached when no meter was built, including the case where in-app options are missing.
        bookingState.selectController(QuanetroController.MeterModel.NONE);
    }

    public void sendJobEdit(long jobId, HailedJob editedRoute, ResultCallback listener) {
        // The listener travels inside the task, so the result goes to it as well as through this
        // controller's handling.
        CallbackTask command = new CallbackTask(jobId, editedRoute, commandFactory, listener);
        jobQueue.add(command);
        submitCommand(command, true);
    }

    public long getLastFinishTime() {
        return lastFinishTime;
    }
}
