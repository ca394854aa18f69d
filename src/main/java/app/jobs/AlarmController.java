/*
 * Keeps the driver's alarm state. It holds a map of alarms confirmed by the server and at most one
 * alarm created here that is still being sent. createAlarm builds a new alarm from the session,
 * the driver's name and position, reverse-geocodes the position into an address and posts it
 * through DispatchApi. onSuccess frees the pending slot and passes the server's copy to
 * updateAlarm, which stores or drops it by status and tells listeners. Every post passes the alarm
 * itself as the info object, so replies are matched to pendingAlarm by identity.
 */
package app.jobs;

import android.content.Context;
import android.location.Location;

import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;
import com.cyridor.geo.data.MapsProxyMeta;

import java.util.ArrayList;
import java.util.HashMap;

import app.callback.ErrorListener;
import app.callback.ResultCallback;
import app.dispatch3.DriverAssignment;
import app.dispatch3.MicroPoint;
import app.dispatch3.User;
import app.dispatch3.UserIdentity;
import app.geo.LocationSource;
import actions.ActionParser;
import dispatch.DispatchApi;
import json.JsonException;
import json.JsonObject2;
import geocode.GeocodeCallback;
import app.alarm.AlarmEvent;
import app.dispatch3.BitUtils;

public class AlarmController implements ResultCallback, SessionManager.SessionListener
{
    /**
     * Alarms keyed by assignmentId; updateAlarm removes any alarm whose status is not 1, so only
     * status-1 entries stay here.
     */
    HashMap<Long,DriverAssignment> alarms = new HashMap<Long, DriverAssignment>();
    /**
     * Alarm created here and not yet acknowledged; while it is non-null, createAlarm and sendAlarm
     * do nothing, so those paths keep at most one set-alarm request going.
     */
    DriverAssignment pendingAlarm;
    DispatchApi requestSender;
    SessionManager driverState;
    LocationSource locationSource;
    JobController tracker;
    private ArrayList<AlarmListener> listeners = new ArrayList<AlarmListener>();

    public AlarmController(Context context, SessionManager state, JobController t, ErrorListener errorListener, LocationSource locationSource) {
        this.driverState = state;
        this.requestSender = new DispatchApi(errorListener);
        this.locationSource = locationSource;
        this.tracker = t;
        // Session events reach onEvent, where event 2 wipes all alarm state.
        this.driverState.addListener(this);
    }

    private void notifyListeners(int state, Object data) {
        for (AlarmListener listener : listeners) {
            listener.onEvent(state, data);
        }
    }

    /**
     * Re-sends the current driver's active alarm after marking it status 2, with itself as info.
     * It is skipped without a session or while pendingAlarm is set, and does nothing when
     * findPendingAlarm returns null.
     */
    public void sendAlarm() {
        if (driverState.hasSession()) {
            if (pendingAlarm == null) {
                DriverAssignment alarm = findPendingAlarm();

                if (alarm != null) {
                    alarm.status = 2;
                    requestSender.postSetAlarm(alarm, this, alarm);
                }
            }
        }
    }

    /**
     * Returns the first matching alarm in HashMap iteration order, so with several matches which
     * one comes back is unspecified; returns null without a session.
     */
    public DriverAssignment findPendingAlarm() {
        UserIdentity identity = driverState.getSession();

        if (identity != null && driverState.hasSession()) {
            int driverId = identity.userId;

            // Status 1 marks an active alarm
            for (DriverAssignment alarmEvent : alarms.values()) {
                if (alarmEvent.status == 1 && alarmEvent.userId == driverId) {
                    return alarmEvent;
                }
            }
        }

        return null;
    }

    /**
     * Pushed alarm events follow the same status rule as request replies.
     */
    public void handleEvent(AlarmEvent event) {
        this.updateAlarm(event.assignment);
    }


    public boolean isConnected() {
        return this.driverState.hasSession();
    }

    /**
     * Returns code unchanged. A failed set-alarm whose info is still the pending alarm, with a
     * code that passes BitUtils.hasTopFlags, is posted again with the same object; any other
     * failure frees the pending slot so a new alarm can be created.
     */
    @Override
    public int mapError(String action, Object info, int code)
    {
        if (driverState.hasSession()) {
            switch (ActionParser.parse(action)) {
                case POST_SETALARM:
                    if (BitUtils.hasTopFlags(code) && pendingAlarm != null && pendingAlarm == info) {
                        requestSender.postSetAlarm(pendingAlarm, this, pendingAlarm);
                    } else {
                        pendingAlarm = null;
                    }

                default:
                    break;
            }
        }

        return code;
    }


    /**
     * Clearing pendingAlarm too means a later geocode result or reply fails the identity check and
     * is ignored.
     */
    public void clearAlarms() {
        this.pendingAlarm = null;
        this.alarms.clear();
    }


    public void addListener(AlarmListener al) {
        if (!listeners.contains(al))
        {
            listeners.add(al);
        }
    }

    /**
     * findPendingAlarm only returns status-1 alarms, so the status check holds whenever alarm is
     * non-null; with no such alarm a new one is started.
     */
    public void refreshAlarm() {
        DriverAssignment alarm = findPendingAlarm();

        if (alarm != null && alarm.status == 1) {
            sendAlarm();
        } else {
            createAlarm();
        }
    }

    public void createAlarm() {
        if (pendingAlarm == null) {
            UserIdentity userInfo = driverState.getSession();
            if (userInfo != null && driverState.hasSession()) {
                Location location = this.locationSource.getLocation();

                // The point keeps its default value when no location is known.
                MicroPoint point = new MicroPoint();
                if (location != null) {
                    point.setDegrees(location.getLongitude(), location.getLatitude());
                }
                User driverInfo = driverState.getDriverInfo();
                String callsign = "";
                if (driverInfo != null) {
                    callsign = driverInfo.lastName + ", " + driverInfo.firstName;
                }
                // Id 0 and an empty address: the id comes from the server's copy in onSuccess, and
                // the address is filled in below.
                DriverAssignment newAlarm = new DriverAssignment(0L, userInfo.userId, callsign, point, "", SessionManager.serverTimeMillis());
                this.pendingAlarm = newAlarm;
                newAlarm.status = 1;
                // vehicleId carries the job tracker's pending job count.
                newAlarm.vehicleId = tracker.getPendingJobCount();

                // Captured so the callbacks can see whether pendingAlarm was cleared or replaced
                // while geocoding ran; if so, the result is dropped and nothing is posted.
                final DriverAssignment requested = this.pendingAlarm;

                MapsProxyMeta proxyMeta = DriverApp.createMapsProxyMeta("alarm", userInfo.companyId);

                GeocodeCallback cb = new GeocodeCallback() {
                    @Override
                    public void onResult(MapsServiceResponse r) {
                        if (pendingAlarm != null && pendingAlarm == requested) {
                            // The first result becomes the address, e.g. results ["1 Main St",
                            // "Main St"] give "1 Main St"; an empty list gives "Unknown address".
                            if (r.results.size() > 0) {
                                pendingAlarm.address = r.results.get(0).formatted_address;
                            } else {
                                pendingAlarm.address = "Unknown address";
                            }

                            requestSender.postSetAlarm(pendingAlarm, AlarmController.this, pendingAlarm);
                        }
                    }

                    @Override
                    public void onError(int code, int errorCode, String response) {
                        // A geocode failure still sends the alarm, only with the placeholder
                        // address.
                        if (pendingAlarm != null && pendingAlarm == requested) {
                            pendingAlarm.address = "Unknown address";
                            requestSender.postSetAlarm(pendingAlarm, AlarmController.this, pendingAlarm);
                        }
                    }
                };

                // Without a position there is nothing to geocode
                if (location == null) {
                    pendingAlarm.address = "Unknown address";
                    requestSender.postSetAlarm(pendingAlarm, this, pendingAlarm);
                    return;
                }

                DriverApp.getMapsService().reverseGeocode(location.getLatitude(), location.getLongitude(), proxyMeta, cb);
            }
        }
    }

    @Override
    public void onSuccess(String action, Object info, JsonObject2 response)
    {
        // Set-alarm replies free the pending slot only when they answer the current pending alarm,
        // then the response's alarm object is parsed and applied; a parse error is printed and
        // leaves the map unchanged.
        if (driverState.hasSession()) {
            switch (ActionParser.parse(action)) {
                case POST_SETALARM:
                    if (this.pendingAlarm != null && info == this.pendingAlarm) {
                        this.pendingAlarm = null;
                    }

                   try {
                       DriverAssignment al = new DriverAssignment(response.getJsonObject("alarm"));

                       updateAlarm(al);
                    } catch (JsonException ste) {
                        ste.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void removeListener(AlarmListener al)
    {
        listeners.remove(al);
    }

    /**
     * Status 1 stores or replaces the alarm and sends listeners change 1 with its id; any other
     * status removes it and sends change 2, even if it was never stored.
     */
    public void updateAlarm(DriverAssignment be)  {
        if (be.status == 1) {
            alarms.put(be.assignmentId, be);
            notifyListeners(1, be.assignmentId);
        } else {
            alarms.remove(be.assignmentId);
            notifyListeners(2, be.assignmentId);
        }
    }

    @Override
    public void onEvent(int event, Object info) {
        // Event 2 clears all alarm state; every session event, 2 included, is then passed on as
        // change 3 with null data.
        if (event == 2) {
            clearAlarms();
        }

        notifyListeners(3,null);
    }


    /**
     * Change 1 means stored and 2 means removed, both with the assignment id as info; 3 means a
     * session event, with null.
     */
    public interface AlarmListener {
        void onEvent(int change, Object info);
    }
}
