/*
 * Shows one of three driver views in a single list: open jobs (mode 0), a zone's vehicle queue
 * (mode 10 follows the current zone, mode 11 a tapped zone), or a zone summary list (mode 15).
 * setMode swaps the adapter and click listener, then runs the refresh path for that mode. Zone
 * tracker callbacks, location moves and self-reposting runnables redraw from the tracker's cached
 * data. The same callbacks ask the tracker for server fetches when data is old or the zone state
 * changed. Listeners and runnables are attached in onResume and removed in onPause, and the mode
 * and tracked zone survive recreation through the saved state.
 */
package com.cyridor.dispatch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.adapter.QueueAdapter;
import app.adapter.ZoneQueueAdapter;
import app.adapter.ZoneSummaryAdapter;
import app.assignment.GeoZone;
import app.command.JobFilter;
import app.command.NearbyDriverList;
import app.dialog.RejectDialogBuilder;
import app.dispatch3.GeoPoint;
import app.dispatch3.JobSnapshot;
import app.dispatch3.UserIdentity;
import app.dispatch3.VehicleInfo;
import app.dispatch3.VehicleStatus;
import app.geo.LocationSource;
import app.jobs.JobController;
import app.jobs.JobManager;
import app.jobs.SessionManager;
import app.jobs.ZoneQueueStore;
import app.jobs.ZoneTracker;
import app.serialize.CrashReporter;
import app.rentenex.QuanetroController;
import app.dispatch.ui.StatusBar;
import zone.ZoneAvailability;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Listens to job controller state, zone refreshes, job manager events and check-in events, and
 * every one of them ends in a redraw of the current mode.
 */
public class JobQueueActivity extends DriverAppActivity implements JobController.StateListener, ZoneTracker.ZoneRefreshListener, JobManager.Listener, ZoneTracker.CheckInListener {
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private final int DIALOG_QUEUE_ACTIONS = 1;
    private final int DIALOG_SHOW_Q_ACTIONS = 2;
    /**
     * Index of the reject item in the queue-actions dialog, matched in onChooseAction.
     */
    private final int QUEUE_ACTION_REJECT = 0;
    private DriverApp driverApp;
    private ListView listView = null;
    private QueueAdapter jobsAdapter = null;
    private long selectedJobId = 0;
    Handler handler = new Handler();
    /**
     * Current view mode: 0, 10, 11 or 15, as set by setMode; other values change nothing in
     * setMode's switch.
     */
    int mode = 0;
    StateTracker stateTracker = new StateTracker();
    ZoneQueueAdapter queueAdapter;
    /**
     * Fallback ordering for the zone summary when nearby sorting is off: it delegates to the
     * GeoZone comparator and gives every row the same "-" label.
     */
    ZoneSummaryAdapter.ZoneOrder zoneComparator = new ZoneSummaryAdapter.ZoneOrder() {
        GeoZone.GeoZoneComparator comparator = new GeoZone.GeoZoneComparator();

        @Override
        public String label(int position) {
            return "-";
        }

        @Override
        public int compare(ZoneSummaryAdapter.ZoneEntry o1, ZoneSummaryAdapter.ZoneEntry o2) {
            return comparator.compare(o1.zone, o2.zone);
        }

    };
    ZoneSummaryAdapter zoneListAdapter;
    DriverAppConfig.ZoneSummaryFeature zoneSummaryFeature = new DriverAppConfig.ZoneSummaryFeature();

    Button showButton, zoneCheckinButton, zoneBusyButton;
    View refreshButton;
    RejectDialogBuilder confirmDialog;
    NearbyDriverList nearbyZones;
    StatusBar statusBar;

    /**
     * Remembers the last seen zone id and slot count so that a change in either sets both flags.
     * refreshQueue and refreshZones each clear their own flag and start one fetch, so a change
     * costs one request per view, not one per callback.
     */
    public static class StateTracker {
        ZoneTracker.StatusHolder state = new ZoneTracker.StatusHolder();
        boolean queueDirty = false;
        boolean zonesDirty = false;

        public void update(ZoneTracker.StatusHolder otherState) {
            if(state.zoneId != otherState.zoneId || state.availableSlots != otherState.availableSlots) {
                queueDirty = true;
                zonesDirty = true;
                state.zoneId = otherState.zoneId;
                state.availableSlots = otherState.availableSlots;
            }
        }
    }

    /**
     * Adds an empty snapshot, with only kindId set, for each nearby zone with no snapshot yet. For
     * example, snapshots for zones {3, 5} and nearby {5, 7} gain one snapshot for zone 7, so
     * refreshZones can still list nearby zones that have no counts.
     */
    private void addMissingZones(List<JobSnapshot> snapshots, Set<Integer> nearbyZones) {
        Set<Integer> used_zone_ids = new HashSet<>();
        for(JobSnapshot s : snapshots) used_zone_ids.add(s.kindId);
        for(Integer zone_id : nearbyZones) {
            if(used_zone_ids.contains(zone_id)) continue;
            JobSnapshot s = new JobSnapshot();
            s.kindId = zone_id;
            snapshots.add(s);
        }
    }

    /**
     * Rebuilt from the tracker on every refreshZones call. zoneEntries is a TreeMap keyed by zone
     * id, so the list handed to the adapter is in ascending id order.
     */
    HashMap<Integer, ZoneAvailability> jobsByZone = new HashMap<>();
    TreeMap<Integer, ZoneSummaryAdapter.ZoneEntry> zoneEntries = new TreeMap<>();

    /**
     * Redraws the zone views only after the device has moved far enough from the last point that
     * caused a redraw.
     */
    LocationSource.UpdateListener locationListener = new LocationSource.UpdateListener() {

        Location lastLocation = null;

        final double distanceThreshold = 75; // m

        @Override
        public void onProviderStatusChanged() {

        }

        @Override
        public void onLocationChanged(Location location) {
            // The first fix always triggers. After that, a 40 m move is ignored and an 80 m move
            // triggers and becomes the new reference point.
            if (lastLocation == null || location.distanceTo(lastLocation) > distanceThreshold) {
                lastLocation = location;
                refreshZones();
            }
        }

    };

    private Handler refreshHandler = new Handler();
    /**
     * Repaints the zone list once a second so time-based values in its rows keep updating. It
     * reposts itself and runs until onPause removes it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            zoneListAdapter.notifyDataSetChanged();

            //call after a delay
            refreshHandler.postDelayed(refreshRunnable, 1000);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Resources res = getResources();

        switch (id) {
            // Only item 0 (reject) has an action in onChooseAction; choosing the second item just
            // closes the dialog.
            case DIALOG_QUEUE_ACTIONS: {
                CharSequence[] items = new CharSequence[]{res.getString(R.string.Reject_job), res.getString(R.string.Do_nothing)};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.Choose);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        onChooseAction(item);
                    }
                });
                builder.setCancelable(true);
                return builder.create();
            }
            case DIALOG_SHOW_Q_ACTIONS: {
                // Parallel to items: tapping item 1 ("My Zone Queue") calls setMode(10), and item
                // 2 calls setMode(15).
                final int[] modes = new int[]{0, 10, 15};
                CharSequence[] items = new CharSequence[]{res.getString(R.string.Open_Jobs), res.getString(R.string.My_Zone_Queue), res.getString(R.string.Zones)};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.Show_c);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        setMode(modes[item]);
                    }
                });
                builder.setCancelable(true);
                return builder.create();
            }
        }
        return null;
    }

    /**
     * Called from the confirm dialog with the job id boxed as a Long in onChooseAction.
     */
    RejectDialogBuilder.ConfirmCallback rejectCallback = new RejectDialogBuilder.ConfirmCallback() {
        @Override
        public void onConfirm(Object data) {
            driverApp.getJobController().arriveAtJob((Long) data);
        }
    };

    private void refreshOpenJobs() {
        // Does nothing outside mode 0, so job callbacks that arrive while another view is shown
        // leave the list alone.
        if (mode == 0) {
            VehicleStatus status = driverApp.getJobController().getJobQueue();
            jobsAdapter.setEntries(status.entries);

            // The "no jobs" layout is shown only when the queue is empty.
            findViewById(R.id.jobqueue_nojobs_layout).setVisibility(status.entries.size() == 0 ? View.VISIBLE : View.GONE);

            showButton.setText(getString(R.string.Show_c) + " " + getString(R.string.Open_Jobs));
            updateZoneButtons();
        }
    }

    /**
     * Zone whose queue mode 11 shows. 0 means follow the tracker's current zone; setMode(10)
     * resets it.
     */
    int trackedZoneId = 0;

    /**
     * Builds the vehicle rows for the shown queue and the child zones whose parentId is that
     * queue's zone. The children come from zoneEntries, so they reflect the last refreshZones
     * pass.
     */
    private void refreshQueue() {
        if (mode == 10 || mode == 11) {
            ArrayList<ZoneQueueStore.VehicleState> states = new ArrayList<>();
            int queueId = trackedZoneId == 0 ? driverApp.getZoneTracker().getCurrentZoneId() : trackedZoneId;
            driverApp.getZoneTracker().collectQueueEntries(queueId, states);
            ArrayList<ZoneQueueAdapter.VehicleItem> vehicles = new ArrayList<>();
            // Queue positions are numbered from 1 in the order the tracker returns the entries.
            int i = 1;
            SessionManager gateway = driverApp.getSessionManager();
            for (ZoneQueueStore.VehicleState vs : states) {
                vehicles.add(new ZoneQueueAdapter.VehicleItem(i++, gateway.getVehicleInfo(vs.vehicleId), vs));
            }
            List<ZoneSummaryAdapter.ZoneEntry> children = new ArrayList<>();
            for (ZoneSummaryAdapter.ZoneEntry ze : zoneEntries.values()) {
                if (ze.zone.parentId == queueId) {
                    children.add(ze);
                }
            }
            Collections.sort(children, new Comparator<ZoneSummaryAdapter.ZoneEntry>() {
                @Override
                public int compare(ZoneSummaryAdapter.ZoneEntry o1, ZoneSummaryAdapter.ZoneEntry o2) {
                    // Ascending zone id; subtraction is used because ids are compared directly,
                    // for example ids 4 and 9 give -5.
                    return o1.zone.id - o2.zone.id;
                }
            });
            queueAdapter.setData(vehicles, gateway.getSessionConfig().anonVehicles, driverApp.getJobController().getPendingJobCount(), children);
            showButton.setText(getString(R.string.Show_c) + " " + getString(mode == 10 ? R.string.My_Zone_Queue : R.string.Other_Zone_Queue) + " (" + queueId + ")");
            updateZoneButtons();
            // A delta fetch after a zone state change is only made when the shown queue is the
            // driver's own zone, and it always uses the current zone id.
            if(stateTracker.queueDirty && (mode == 10 || trackedZoneId == driverApp.getZoneTracker().getCurrentZoneId())) {
                stateTracker.queueDirty = false;
                driverApp.getZoneTracker().fetchZoneQueueDelta(driverApp.getZoneTracker().getCurrentZoneId());
            }
        }

    }

    /**
     * Also runs in the queue modes because refreshQueue reads child zones from zoneEntries; only
     * mode 15 pushes the result to the zone list adapter.
     */
    private void refreshZones() {
        if (mode == 15 || mode == 11 || mode == 10) {
            ArrayList<JobSnapshot> snapshots = new ArrayList<>();
            ZoneTracker tracker = driverApp.getZoneTracker();
            zoneEntries.clear();
            jobsByZone.clear();
            tracker.collectZoneStates(snapshots);
            tracker.copySlotCounts(jobsByZone);

            Set<Integer> nearby = new HashSet<Integer>();
            if (zoneSummaryFeature.sort_nearby) {
                // Any failure while reading the location or updating nearby zones is logged. The
                // pass then goes on with the nearby set as it stood, which is empty if the update
                // itself failed.
                try {
                    Location currentLoc = driverApp.getLocationTracker().getLocation();
                    nearbyZones.update(new GeoPoint(currentLoc.getLongitude(), currentLoc.getLatitude()));
                    if (zoneSummaryFeature.show_nearby) {
                        nearby = nearbyZones.getNearbyIds();
                        addMissingZones(snapshots, nearby);
                    }
                } catch (Exception e) {
                    CrashReporter.logError("Failed to sort zone nearby zones", e);
                    e.printStackTrace();
                }
            }

            for (JobSnapshot s : snapshots) {
                // A zone is kept if it has a positive stage or status value or is nearby. The
                // debug setting keeps all zones; otherwise any positive slot count keeps it.
                boolean keep = s.stageId > 0 || s.statusCode > 0 || nearby.contains(s.kindId);
                if (!keep && zoneSummaryFeature.show_debug) keep = true;
                if (!keep) {
                    AbstractMap<String, Integer> slots = tracker.getSlotCounts(s.kindId);
                    if (slots != null) {
                        for (int value : slots.values()) {
                            keep |= value > 0;
                        }
                    }
                }
                if (keep) {
                    GeoZone zone = tracker.getZoneById(s.kindId);
                    // Snapshots whose zone the tracker cannot resolve are dropped.
                    if (zone != null) {
                        zoneEntries.put(zone.id, new ZoneSummaryAdapter.ZoneEntry(zone, s, null, tracker.getSlotCounts(zone.id)));
                    }
                }
            }
            // Availability data is attached to an existing entry or, for zones with no kept
            // snapshot, makes a new entry with a null snapshot. Such rows are not clickable in
            // zoneClickListener.
            for (ZoneAvailability n : jobsByZone.values()) {
                ZoneSummaryAdapter.ZoneEntry entry = zoneEntries.get(n.getZoneId());
                if (entry != null) {
                    entry.availability = n;
                } else {
                    GeoZone zone = tracker.getZoneById(n.getZoneId());
                    if (zone != null) {
                        zoneEntries.put(zone.id, new ZoneSummaryAdapter.ZoneEntry(zone, null, n, tracker.getSlotCounts(zone.id)));
                    }
                }
            }
            ArrayList<ZoneSummaryAdapter.ZoneEntry> entries = new ArrayList<>(zoneEntries.values());
            if (mode == 15) {
                zoneListAdapter.setZones(entries);
                showButton.setText(getString(R.string.Show_c) + " " + getString(R.string.Zones));
                updateZoneButtons();
            }

            // The flag is only set by StateTracker.update, so a summary fetch follows a zone state
            // change at most once.
            if(stateTracker.zonesDirty) {
                stateTracker.zonesDirty = false;
                driverApp.getZoneTracker().fetchZoneSummary();
            }
        }
    }

    /**
     * Clears both click listeners first so the previous mode's handler can't act on rows of the
     * new adapter.
     */
    private void setMode(int requestedMode) {
        findViewById(R.id.jobqueue_nojobs_layout).setVisibility(View.GONE);
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);
        UserIdentity session = driverApp.getSessionManager().getSession();
        // Without a session whose companyId is nonzero, any requested mode falls back to the open
        // jobs view and the mode selector is hidden.
        boolean isLoggedIn = session != null && session.companyId != 0;
        mode = isLoggedIn ? requestedMode : 0;
        showButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        refreshButton.setVisibility(View.GONE);
        switch (mode) {
            case 0: {
                listView.setAdapter(jobsAdapter);
                listView.setOnItemClickListener(jobClickListener);
                refreshOpenJobs();
                break;
            }
            // Mode 10 falls through into 11 after resetting the tracked zone, so both share the
            // adapter, listener and refresh setup.
            case 10: {
                trackedZoneId = 0;
            }
            case 11: {
                refreshButton.setVisibility(View.VISIBLE);
                listView.setAdapter(queueAdapter);
                listView.setOnItemClickListener(queueClickListener);
                // Running the runnable directly draws at once and starts its 30 second repost
                // cycle.
                queueRefreshRunnable.run();
                break;
            }
            case 15: {
                refreshButton.setVisibility(View.VISIBLE);
                listView.setAdapter(zoneListAdapter);
                listView.setOnItemClickListener(zoneClickListener);
                zonesRefreshRunnable.run();
                break;
            }
        }
    }

    private void updateZoneButtons() {
        UserIdentity session = driverApp.getSessionManager().getSession();
        SessionManager.SessionConfig config = driverApp.getSessionManager().getSessionConfig();
        int state = driverApp.getZoneTracker().getStateCode();
        boolean isLoggedIn = session != null && session.companyId != 0;
        // The check-in row needs a session config with zoneCheckin set and a tracker state other
        // than 3. State 2 turns the button into checkout and shows the current zone id.
        boolean showZoneCheckin = config != null && config.zoneCheckin && state != 3;
        ((LinearLayout) findViewById(R.id.jq_zone_layout)).setVisibility(isLoggedIn && showZoneCheckin ? View.VISIBLE : View.GONE);
        if (state == 2) {
            zoneCheckinButton.setText(getString(R.string.Zone_checkout) + " (" + driverApp.getZoneTracker().getCurrentZoneId() + ")");
        } else {
            zoneCheckinButton.setText(getString(R.string.Zone_checkin));
        }
    }

    /**
     * The mode is stored under the key that onCreate reads first, before the mMode extra and saved
     * state.
     */
    public static Intent createIntent(Activity ctx, int mode) {
        Intent intent = new Intent(ctx, DriverApp.resolveAlias(JobQueueActivity.class));
        intent.putExtra("INTENT_EXTRA_STARTING_MODE", mode);
        return intent;
    }

    /**
     * Drops the tracker cache and requests both the zone summary and the shown queue. It then
     * redraws at once from whatever remains cached; the fetched data arrives later through
     * onZoneRefresh.
     */
    public void refreshAll() {
        FirebaseAnalytics.getInstance(this).logEvent("FullZoneRefresh", null);
        driverApp.getZoneTracker().clearCache();
        driverApp.getZoneTracker().fetchZoneSummary();
        int queueId = trackedZoneId == 0 ? driverApp.getZoneTracker().getCurrentZoneId() : trackedZoneId;
        driverApp.getZoneTracker().fetchZoneQueueDelta(queueId);
        refreshQueue();
        refreshZones();
    }

    /**
     * Lets Back leave a queue view for the zone list instead of closing the activity; returns
     * false in modes 0 and 15.
     */
    public boolean switchToZones() {
        if (mode == 10 || mode == 11) {
            setMode(15);
            return true;
        }

        return false;
    }

    /**
     * Mode 15 polling: it stops itself by not reposting once the mode changes.
     */
    Runnable zonesRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (mode == 15) {
                // When the tracker has no pending zones, onCheckIn is called on it before the
                // timestamp check.
                if (!driverApp.getZoneTracker().hasPendingZones()) {
                    driverApp.getZoneTracker().onCheckIn();
                }
                long lastRun = driverApp.getZoneTracker().getZoneTimestamp();
                long now = SessionManager.serverTimeMillis();
                long delta = now - lastRun;
                // A summary is fetched only when the last one is over 25 s old by server time. For
                // example, a timestamp 26 s back triggers a fetch, and one 10 s back does not.
                if (delta > 25 * 1000) {
                    driverApp.getZoneTracker().fetchZoneSummary();
                }
                // Removing first keeps repeated setMode or onResume calls from stacking several
                // copies of the cycle.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 30 * 1000);
                refreshZones();
            }
        }
    };

    /**
     * Queue polling for modes 10 and 11. The own zone is refetched after 2 minutes of staleness
     * and a tracked zone after 30 s.
     */
    Runnable queueRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (mode == 10 || mode == 11) {
                int queueId = trackedZoneId == 0 ? driverApp.getZoneTracker().getCurrentZoneId() : trackedZoneId;
                // With no tracked zone and a current zone id of 0 there is nothing to fetch: the
                // runnable does not repost, but it still redraws.
                if (queueId != 0) {
                    long lastRun = driverApp.getZoneTracker().getQueueTimestamp(queueId);
                    long now = SessionManager.serverTimeMillis();
                    long delta = now - lastRun;
                    long timeout_kick_queue_refresh = mode == 10 ? 2 * 60 * 1000 : 30 * 1000;
                    if (delta > timeout_kick_queue_refresh) {
                        driverApp.getZoneTracker().fetchZoneQueueDelta(queueId);
                    }
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 30 * 1000);
                }
                refreshQueue();
                refreshZones();
            }
        }
    };

    @Override
    public void onCheckInEvent(final ZoneTracker.CheckInEvent event) {
        // Posted to the activity's handler so the button update runs on the thread that created
        // it, not on the one that raised the event.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateZoneButtons();
            }
        });
    }

    public void onChooseAction(int index) {
        switch (index) {
            case QUEUE_ACTION_REJECT:
                // selectedJobId travels as the dialog's data object and reaches rejectCallback.
                confirmDialog.show(R.string.Reject_job, R.string.Are_you_sure_q, R.string.Yes, R.string.No, rejectCallback, new Long(selectedJobId));
                break;
        }
    }

    @Override
    public void onStatusChanged(int status) {
        refreshOpenJobs();
    }

    @Override
    public void onStateChanged(int type, Object data) {
        // Only state type 1 causes a redraw; other types are ignored.
        switch (type) {
            case 1: {
                refreshOpenJobs();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (switchToZones()) return;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this view is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        driverApp = (DriverApp) getApplicationContext();
        // Any failure reading the zone summary feature keeps the default built at field
        // initialisation; the null check covers a config that has no such entry.
        try {
            zoneSummaryFeature = driverApp.getSessionManager().getAppConfig().features.zone_summary;
        } catch (Exception ignored) {
        }
        if (zoneSummaryFeature == null) zoneSummaryFeature = new DriverAppConfig.ZoneSummaryFeature();
        confirmDialog = new RejectDialogBuilder(this);

        setContentView(R.layout.activity_job_queue);

        jobsAdapter = new QueueAdapter(this, driverApp.getJobManager());
        SessionManager.SessionConfig config = driverApp.getSessionManager().getSessionConfig();

        nearbyZones = new NearbyDriverList(driverApp.getZoneTracker(), zoneSummaryFeature.nearby_distance);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(driverApp);
        String show_children = preferences.getString(driverApp.getResources().getString(R.string.pref_main_key_zone_show_children), "");
        boolean hide_children = zoneSummaryFeature.hide_children;
        // the default setting keeps the configured value
        if(!Objects.equals(show_children, driverApp.getResources().getString(R.string.pref_main_zone_show_children_value_default))) {
            // Any other saved value sets hide_children to true only when it equals the
            // hierarchical value, and to false otherwise.
            hide_children = Objects.equals(show_children, driverApp.getResources().getString(R.string.pref_main_zone_show_children_value_hierarchical));
        }
        // The futures window is in milliseconds: with zoneFutures set and defaultTimeout 60 it is
        // 60000, and without zoneFutures it is 0. The nearby list doubles as the ordering when
        // nearby sorting is on.
        zoneListAdapter = new ZoneSummaryAdapter(this, config.zoneFutures ? 1000L * config.defaultTimeout : 0L, config.zoneCountdown, zoneSummaryFeature.sort_nearby ? nearbyZones : zoneComparator, config.zoneHistory, hide_children, zoneSummaryFeature.show_debug);
        JobFilter jobFilter = new JobFilter(driverApp.getSessionManager().getDriverInfo(), driverApp.getJobController().getVehicleInfo());
        zoneListAdapter.setFutureJobs(jobFilter);

        // The queue adapter reuses the zone list adapter's config, so both views show zones the
        // same way.
        queueAdapter = new ZoneQueueAdapter(this, zoneListAdapter.getConfig());

        listView = (ListView) findViewById(R.id.jobqueue_listview);

        refreshButton = findViewById(R.id.jq_refresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAll();
            }
        });

        showButton = (Button) findViewById(R.id.jq_show_btn);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_SHOW_Q_ACTIONS);
            }
        });

        zoneCheckinButton = (Button) findViewById(R.id.jq_zone_queue_checkin_button);
        zoneCheckinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(JobQueueActivity.this, DriverApp.resolveAlias(ZoneSelectActivity.class));
                intent.putExtra("check_in_rules", true);
                // While the tracker is checking in, the tap calls enterZone(0, 1) and refreshes
                // the buttons instead of opening zone selection.
                if (driverApp.getZoneTracker().isCheckingIn()) {
                    driverApp.getZoneTracker().enterZone(0, 1);
                    updateZoneButtons();
                } else {
                    startActivity(intent);
                }
            }
        });

        zoneBusyButton = (Button) findViewById(R.id.jq_zone_queue_busy_button);
        zoneBusyButton.setOnClickListener(v -> {
            if (driverApp.getJobController().getActiveJob() != null) {
                // With an active job the button only turns red and opens nothing.
                zoneBusyButton.setBackgroundResource(R.drawable.red_button);
                return;
            }

            // Only driver status 1 opens job creation. The vehicle must also have the hailable
            // flag, and the quanetro must be absent or ready, unless the session config has flag
            // 65536.
            switch (driverApp.getJobController().getDriverStatus()) {
                case 1: {
                    Intent myIntent = new Intent(JobQueueActivity.this, DriverApp.resolveAlias(CreateJobActivity.class));
                    if ((driverApp.getJobController().getCallFlags() & VehicleInfo.hailableFlag) != 0) {
                        QuanetroController quanetroController = this.driverApp.getDriverStateHub().getActiveController();
                        SessionManager.SessionConfig sessionConfig = this.driverApp.getSessionManager().getSessionConfig();
                        if (quanetroController == null ||
                                quanetroController.isQuanetroReady() ||
                                (sessionConfig != null && sessionConfig.hasFlag(65536)))
                            startActivity(myIntent);
                    }
                    break;
                }
            }
        });

        // Later sources override earlier ones: the starting-mode extra, then the mMode extra, then
        // saved state. For example, starting mode 15 with a saved mMode of 10 starts in mode 10.
        int extraMode = getIntent().getIntExtra("INTENT_EXTRA_STARTING_MODE", -1);
        if (extraMode != -1) {
            mode = extraMode;
        }

        mode = getIntent().getIntExtra("mMode", mode);
        trackedZoneId = getIntent().getIntExtra("mTrackedZoneId", trackedZoneId);

        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mMode", mode);
            trackedZoneId = savedInstanceState.getInt("mTrackedZoneId", trackedZoneId);
        }

        // Runs before the status bar is built; onResume calls setMode again once listeners are
        // attached.
        setMode(mode);

        statusBar = new StatusBar(driverApp, this, (LinearLayout) findViewById(R.id.statusbar_holder));

        // Paired with the removal in onDestroy rather than onPause, so location-driven zone
        // refreshes continue while paused.
        driverApp.getLocationSource().addListener(locationListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jobqueue_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_jobqueue_refresh) {
            refreshAll();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        driverApp.getLocationSource().removeListener(locationListener);
        confirmDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        refreshHandler.removeCallbacks(refreshRunnable);
        // Stops all polling and unregisters all callbacks so nothing redraws this activity while
        // it is in the background.
        handler.removeCallbacks(zonesRefreshRunnable);
        handler.removeCallbacks(queueRefreshRunnable);
        driverApp.getJobController().removeListener(this);
        driverApp.getZoneTracker().removeEventListener(this);
        driverApp.getJobManager().removeListener(this);
        driverApp.getZoneTracker().removeCountdownListener(this);
        driverApp.getSipClient().onCallStarted(statusBar);
        statusBar.unregisterListeners();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the one-second repaint that onPause removed.
        refreshHandler.postDelayed(refreshRunnable, 1000);
        driverApp.getJobController().addListener(this);
        driverApp.getJobManager().addListener(this);
        driverApp.getZoneTracker().addEventListener(this);
        driverApp.getZoneTracker().addCountdownListener(this);
        driverApp.getSipClient().onCallEnded(statusBar);
        // Re-running setMode redraws from current data and restarts the mode's polling runnable.
        setMode(mode);
        statusBar.registerListeners();
        // Shown only when the zone config enables it. It is red with an active job, and its text
        // is white only when the driver status is 1.
        if(driverApp.getSessionManager().getAppConfig().features.zone.busy_button_in_zone_view ) {
            boolean hasJob = driverApp.getJobController().getActiveJob() != null;
            boolean isStatusAvailable = driverApp.getJobController().getDriverStatus() == 1;
            zoneBusyButton.setBackgroundResource(hasJob ? R.drawable.red_button : R.drawable.button_rounded_blue);
            zoneBusyButton.setTextColor(isStatusAvailable ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray));
            zoneBusyButton.setVisibility(View.VISIBLE);
        } else {
            zoneBusyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Same keys onCreate reads back, so the mode and tracked zone are restored after
        // recreation.
        savedInstanceState.putInt("mMode", mode);
        savedInstanceState.putInt("mTrackedZoneId", trackedZoneId);
    }

    @Override
    public void onZoneRefresh() {
        ZoneTracker tracker = driverApp.getZoneTracker();
        // Updating the tracker state first lets the dirty flags it sets be consumed by the two
        // refresh calls that follow.
        stateTracker.update(tracker.getStatus());
        refreshQueue();
        refreshZones();
        statusBar.refresh();
    }

    AdapterView.OnItemClickListener zoneClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows built from availability alone have no snapshot and are ignored; other rows open
            // that zone's queue in mode 11.
            JobSnapshot snapshot = zoneListAdapter.getZone(position).counts;
            if (snapshot != null) {
                trackedZoneId = snapshot.kindId;
                setMode(11);
            }
        }
    };

    AdapterView.OnItemClickListener queueClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows for which the adapter returns a zone entry with a snapshot act, opening
            // that child zone's queue in mode 11.
            ZoneSummaryAdapter.ZoneEntry entry = queueAdapter.getQueueEntry(position);
            if (entry != null) {
                JobSnapshot snapshot = entry.counts;
                if (snapshot != null) {
                    trackedZoneId = snapshot.kindId;
                    setMode(11);
                }
            }
        }
    };

    AdapterView.OnItemClickListener jobClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the job detail screen, passing the job id under "jobid".
            VehicleStatus.JobEntry entry = jobsAdapter.getQueueJob(position);
            if (entry != null) {
                Intent intent = new Intent(driverApp, DriverApp.resolveAlias(MyJobInfoActivity.class));
                Bundle extras = new Bundle();
                extras.putLong("jobid", entry.jobId);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    };
}
