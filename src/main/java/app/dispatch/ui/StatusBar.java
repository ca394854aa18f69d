/*
 * Drives a status bar view with zone, check-in countdown, sync, GPS quality, meter connection and
 * SIP registration indicators. The constructor inflates the layout into the container and caches
 * its views. registerListeners subscribes to the app's job, location, zone and ride sources and
 * then redraws every indicator from current state; unregisterListeners undoes those subscriptions.
 * Each listener callback redraws only the indicator it affects. Check-in and SIP events are posted
 * through a Handler bound to the constructing thread, so the countdown and distance fields and the
 * view updates stay on that thread.
 */
package app.dispatch.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.geo.LocationSource;
import app.geo.UnitFormatter;
import app.jobs.JobController;
import app.jobs.ZoneTracker;
import bluetooth.ConnectionState;
import app.sip3.SipEventHandler;
import app.throttle.TimeFormats;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.sip.SipPhoneManager;
import com.cyridor.dispatch.sip.SipRegisterStatusIcon;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.taximeterconnection.generic.ExternalDevice;

import java.util.ArrayList;
import java.util.List;

public class StatusBar implements
        JobController.StateListener,
        LocationSource.UpdateListener,
        ZoneTracker.CheckInListener,
        ExternalDevice.StateListener,
        ZoneTracker.ZoneRefreshListener,
        SipEventHandler {
    DriverApp app;

    TextView zoneIdText;
    ImageView syncOkIcon;
    ImageView syncingIcon;
    ImageView syncErrorIcon;
    ImageView gpsQualityIcon;
    /**
     * Accuracy level last drawn; -1 makes the first updateGpsIcon call set the icon, unless the
     * level itself is -1.
     */
    int lastGpsState = -1;
    TextView meterConnectionText;
    TextView meterLabelText;
    View sipStatusContainer;
    SipRegisterStatusIcon sipStatusIcon;
    TextView zoneCountdownText;

    Handler handler;

    Toast toast = null;

    View view;

    /**
     * Remaining check-in time in ms, clamped at 0; 0 hides the countdown part of the zone line.
     */
    private long countdownMillis = 0;

    /**
     * Check-in distance and its limit from the latest distance update; a current distance of 0
     * hides the distance part.
     */
    private double currentDistance = 0;
    private double targetDistance = 0;

    /**
     * Constructs the statusbar.
     * @param app Application
     * @param context Context, typically the activity containing this status bar
     * @param container View that contains the root view of this status bar
     */
    public StatusBar(DriverApp app, Context context, ViewGroup container) {
        this.app = app;

        // Inflated with no parent, then added to the container at full width and content height.
        view = View.inflate(context, R.layout.view_status_bar, null);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        syncOkIcon = (ImageView)view.findViewById(R.id.statusbar_sync_ok_image);
        syncingIcon = (ImageView)view.findViewById(R.id.statusbar_sync_syncing_image);
        syncErrorIcon = (ImageView)view.findViewById(R.id.statusbar_sync_error_image);

        zoneIdText = (TextView)view.findViewById(R.id.statusbar_zoneid_tv);

        zoneCountdownText = (TextView)view.findViewById(R.id.statusbar_zone_countdown);
        meterConnectionText = (TextView) view.findViewById(R.id.meter_connection);
        meterLabelText = (TextView) view.findViewById(R.id.meter_connection_label);
        gpsQualityIcon = (ImageView)view.findViewById(R.id.statusbar_gps_quality);
        sipStatusContainer = view.findViewById(R.id.sip_status_container);
        sipStatusIcon = view.findViewById(R.id.sip_status_icon);

        // Zone events are already subscribed here, before registerListeners runs.
        app.getZoneTracker().addEventListener(this);

        // A no-argument Handler binds to the current thread's looper, so construct this on the UI
        // thread; check-in and SIP events post their view updates to it.
        handler = new Handler();
    }

    public void registerListeners() {
        app.getJobController().addListener(this);
        app.getLocationSource().addListener(this);
        app.getZoneTracker().addCountdownListener(this);
        app.getZoneTracker().addEventListener(this);
        app.getRideController().addListener(this);

        // Redraw after subscribing so the indicators reflect any changes that happened while
        // unregistered.
        updateSyncIcons();
        updateGpsIcon();
        onZoneRefresh();
        updateMeterStatus();
        updateSipStatus();

        // Countdown line visibility follows the tracker directly here; later check-in events
        // decide it through updateZoneCountdown.
        zoneCountdownText.setVisibility(app.getZoneTracker().isCountingDown() ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws every indicator from the current state, as registerListeners does.
     */
    public void refresh() {
        updateSyncIcons();
        updateGpsIcon();
        onZoneRefresh();
        updateMeterStatus();
        updateSipStatus();
    }

    public void unregisterListeners() {
        app.getJobController().removeListener(this);
        app.getLocationSource().removeListener(this);
        app.getZoneTracker().removeCountdownListener(this);
        app.getZoneTracker().removeEventListener(this);
        app.getRideController().removeListener(this);
    }

    /**
     * Red while a check-in is in progress, green otherwise.
     */
    private void updateZoneColor() {
        if (app.getZoneTracker().isCheckingIn()) {
            zoneIdText.setTextColor(Color.RED);
        } else {
            zoneIdText.setTextColor(Color.GREEN);
        }
    }

    /**
     * With zone 12, 3 slots and queue 5 the text is "12 - 3/5"; zone 0 shows "-" with no counts,
     * and 0 slots shows the id alone.
     */
    private void updateZoneText(int zoneId, int slotsAvailable, int queueSize) {
        String zoneText;
        if (zoneId == 0) {
            zoneText = "-";
        } else {
            zoneText = Integer.toString(zoneId);
        }
        if (zoneId != 0 && slotsAvailable != 0) {
            zoneText += " - " + slotsAvailable + "/" + queueSize;
        }
        zoneIdText.setText(zoneText);
        updateZoneColor();
    }

    private void updateZoneCountdown() {
        List<String> data = new ArrayList<String>(2);
        // Only tracker state 2 shows the line; any other state hides it regardless of the stored
        // values.
        if (app.getZoneTracker().getState() != 2) {
            zoneCountdownText.setVisibility(View.GONE);
            return;
        }

        if (countdownMillis != 0 && app.getSessionManager().getAppConfig().features.zone.show_check_in_countdown) {
            // Milliseconds round up to whole seconds, so 1500 ms is shown as 2 s; each part also
            // needs its feature flag set in the app config.
            data.add(TimeFormats.formatCompactDuration((int) Math.ceil(countdownMillis / 1000.0d)));
        }
        if (currentDistance != 0 && app.getSessionManager().getAppConfig().features.zone.show_check_in_distance) {
            data.add(UnitFormatter.formatDistance(currentDistance) + "/" + UnitFormatter.formatDistance(targetDistance));
        }

        if (!data.isEmpty()) {
            // With both parts the text reads "- <time> - <current>/<target>"; with neither part
            // the line is hidden.
            zoneCountdownText.setText("- " + String.join(" - ", data));
            zoneCountdownText.setVisibility(View.VISIBLE);
            return;
        }
        zoneCountdownText.setVisibility(View.GONE);
    }

    private void updateGpsIcon() {
        int accuracyState = app.getLocationSource().getAccuracyLevel();

        // Skips setting the drawable when the level is unchanged, so frequent location updates
        // stay cheap.
        if (lastGpsState != accuracyState) {
            int resourceId;
            // Level 0 is good, 1 is weak, and anything else is drawn as no fix.
            switch (accuracyState) {
                case 0:
                    resourceId = R.drawable.gps_ok;
                    break;

                case 1:
                    resourceId = R.drawable.gps_weak;
                    break;

                default:
                    resourceId = R.drawable.gps_nofix;
            }
            gpsQualityIcon.setImageResource(resourceId);
            lastGpsState = accuracyState;
        }
    }

    private void updateSyncIcons() {
        int syncState = app.getJobController().getSyncState();
        int okVis = View.GONE;
        int syncingVis = View.GONE;
        int errorVis = View.GONE;

        // States 0, 1 and 2 show exactly one of the three icons; any other value hides all of
        // them.
        switch (syncState) {
            case 0:
                okVis = View.VISIBLE;
                break;
            case 1:
                syncingVis = View.VISIBLE;
                // The syncing icon's background must be an AnimationDrawable, or this cast throws.
                AnimationDrawable animation = (AnimationDrawable) syncingIcon.getBackground();
                animation.start();
                break;
            case 2:
                errorVis = View.VISIBLE;
                break;
            default:
                // unknown state: hide all sync icons
                break;
        }

        syncOkIcon.setVisibility(okVis);
        syncingIcon.setVisibility(syncingVis);
        syncErrorIcon.setVisibility(errorVis);
    }

    void updateMeterStatus() {
        boolean isObd = app.getRideController().isObdSelected();

        // Shown when the ride controller supports a meter or has OBD selected. The text comes from
        // the meter's connection state, or from STATE_NONE when no meter exists yet, and is
        // painted by onStateChanged.
        if (app.getRideController().isMeterSupported() || isObd) {
            // Meter connection OK
            meterLabelText.setVisibility(View.VISIBLE);
            meterConnectionText.setVisibility(View.VISIBLE);
            ConnectionState state = app.getRideController().getMeter() != null
                    ? app.getRideController().getMeter().getState()
                    : ConnectionState.STATE_NONE;

            onStateChanged(state);

            if (isObd) {
                meterLabelText.setText(R.string.OBD_II);
            } else {
                meterLabelText.setText(R.string.Meter);
            }
        } else {
            // No meter connection
            meterConnectionText.setVisibility(View.GONE);
            meterLabelText.setVisibility(View.GONE);
        }
    }

    void updateSipStatus() {
        SipPhoneManager sipClient = app.getSipClient();

        // Hidden when the session has SIP off or no client exists; otherwise the icon shows the
        // client's current registration status.
        if (!app.getSessionManager().isSipActive()
                || sipClient == null) {
            sipStatusContainer.setVisibility(View.GONE);
            return;
        }

        sipStatusIcon.setStatus(sipClient.getRegistrationStatus());
        sipStatusContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStateChanged(int syncState, Object data){
        // Only job controller code 10 redraws the sync icons; all other codes and their data are
        // ignored.
        switch (syncState) {
            case 10:
                updateSyncIcons();
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        updateGpsIcon();
    }

    @Override
    public void onStateChanged(final ConnectionState state) {
        // States without a case leave the previous text and color in place.
        switch (state) {
            case STATE_CONNECTING:
                meterConnectionText.setText("X..");
                meterConnectionText.setTextColor(app.getResources().getColor(R.color.yellow));
                break;

            case STATE_NONE:
                meterConnectionText.setText("X!");
                meterConnectionText.setTextColor(app.getResources().getColor(R.color.red));
                break;

            case STATE_CONNECTED:
                meterConnectionText.setText("OK");
                meterConnectionText.setTextColor(app.getResources().getColor(R.color.green));
                break;
        }
    }

    @Override
    public void onProviderStatusChanged() {
    }

    @Override
    public void onCheckInEvent(final ZoneTracker.CheckInEvent event) {
        // Posted to the handler so field writes and view changes happen on its thread, in arrival
        // order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event instanceof ZoneTracker.CheckInEvent.CountdownTick) {
                    // Negative remaining time is clamped to 0, which hides the countdown part.
                    countdownMillis = Math.max(0, ((ZoneTracker.CheckInEvent.CountdownTick) event).getRemainingMs());
                } else if (event instanceof ZoneTracker.CheckInEvent.DistanceUpdate) {
                    currentDistance = ((ZoneTracker.CheckInEvent.DistanceUpdate) event).distance;
                    targetDistance = ((ZoneTracker.CheckInEvent.DistanceUpdate) event).distanceLimit;
                } else if (event instanceof ZoneTracker.CheckInEvent.CheckInSucceeded
                        || event instanceof ZoneTracker.CheckInEvent.CheckInStarted) {
                    // Start and success clear the time and the current distance; the target
                    // distance is left as is, but it is only shown alongside a nonzero current
                    // distance.
                    countdownMillis = 0;
                    currentDistance = 0;
                } else if (event instanceof ZoneTracker.CheckInEvent.CheckInFailed) {
                    countdownMillis = 0;
                    currentDistance = 0;

                    // Failure also clears both values and replaces any toast still showing.
                    showToast(app.getString(R.string.Zone_was_not_reached_in_time));
                }
                updateZoneCountdown();
            }
        });
    }

    @Override
    public void onSipEvent(final SipPhoneManager.RegistrationStatus registrationStatus) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSipStatus();
            }
        });
    }

    /**
     * Cancels the previous toast first, so messages replace each other instead of queueing.
     */
    public void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(app, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onZoneRefresh() {
        ZoneTracker ct = app.getZoneTracker();
        ZoneTracker.StatusHolder status = ct.getStatus();

        // Slot and queue counts belong to the status's zone, so they are shown only when it
        // matches the current zone; otherwise the id appears alone.
        if (ct.getCurrentZoneId() == status.zoneId) {
            updateZoneText(ct.getCurrentZoneId(), status.availableSlots, status.waitingCount);
        } else {
            updateZoneText(ct.getCurrentZoneId(), 0, 0);
        }
    }
}
