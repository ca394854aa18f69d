/*
 * Records the driver's route for the active job. It listens to the job manager, job controller,
 * driver state hub and location source, and after each event recomputes whether recording should
 * go on. Location updates arrive only between session events 1 and 2. A sample is added only while
 * the active job's state is 3; state 4 keeps the route without adding samples, and any other state
 * or no job clears it. A new job id resets the route and records the current location at once.
 */
package tracking;

import android.location.Location;

import com.cyridor.common.data.workshift.TraceData;

import app.driverstate.DriverStateHub;

import app.rentenex.QuanetroController;

import app.jobs.JobController;
import app.jobs.JobManager;
import app.jobs.SessionManager;

import app.geo.LocationSource;

import quanetro.route.RouteRecorder;

import app.dispatch3.Job;
import app.dispatch3.MicroPoint;

public class RouteTracker implements DriverStateHub.Listener, JobManager.Listener, JobController.StateListener, LocationSource.UpdateListener {
    private LocationSource routeOwner;
    private JobManager positionSource;
    private JobController tripSource;
    private DriverStateHub statusSource;
    /**
     * Set by updateRecording and read by onLocationChanged to decide whether to add a sample.
     */
    private boolean moving;
    /**
     * Holds the id of the job whose route is being recorded, not a time; 0 before any job.
     */
    private long lastTimestamp = 0;
    private RouteRecorder routeBuilder = new RouteRecorder();

    /**
     * Event type 1 subscribes to location updates and 2 unsubscribes; other types are ignored.
     */
    SessionManager.SessionListener stateListener = new SessionManager.SessionListener() {

        @Override
        public void onEvent(int type, Object ev) {
            switch (type) {
                case 1:
                    routeOwner.addListener(RouteTracker.this);
                    break;
                case 2:
                    routeOwner.removeListener(RouteTracker.this);
                    break;
            }
        }
    };


    public RouteTracker(SessionManager sessionMgr, LocationSource locationSource, JobManager positionSource, JobController dispatchListener, DriverStateHub statusSource) {
        this.routeOwner = locationSource;
        this.positionSource = positionSource;
        this.tripSource = dispatchListener;
        this.statusSource = statusSource;

        this.positionSource.addListener(this);
        this.tripSource.addListener(this);
        this.statusSource.addListener(this);
        sessionMgr.addListener(stateListener);
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    @Override
    public void onProviderStatusChanged() {

    }

    public TraceData.RouteSegment getRouteSegment() {
        return routeBuilder.toSegment();
    }


    @Override
    public void onStateEvent(DriverStateHub.StateEvent ev) {

        switch (ev.getType()) {
            case STATE_RESET: {
                // Only a CLEAR command inside a reset event clears the route; updateRecording
                // still runs after every state event.
                if (ev.getPayload() instanceof QuanetroController.ControlCommand) {
                    QuanetroController.ControlCommand command = (QuanetroController.ControlCommand) ev.getPayload();
                    switch (command) {
                        case CLEAR: {
                            this.routeBuilder.reset();
                        }
                    }
                }
            }
        }
        updateRecording();
    }

    @Override
    public void onStatusChanged(int oldStatus) {
        updateRecording();
    }

    //JobController
    @Override
    public void onStateChanged(int evType, Object jobId) {
        updateRecording();
    }

    public void updateRecording() {
        Job trip = tripSource.getActiveJob();
        boolean isTrip = trip != null;
        boolean moving = isTrip && trip.state.state
                == 3;
        boolean stopped = isTrip && trip.state.state
                == 4;


        this.moving = moving;
        if (isTrip) {
            // Comparing with the stored job id detects a switch of job, e.g. from job 41 to job
            // 42.
            if (this.lastTimestamp != trip.jobId) {
                // new trip!
                routeBuilder.reset();
                this.lastTimestamp = trip.jobId;
                // Seeds the new route with the current position; this re-enters updateRecording,
                // which now sees the same job id and does not recurse again.
                onLocationChanged(routeOwner.getLocation());
            }
        }
        // Ending the job or leaving states 3 and 4 resets the recorder, so getRouteSegment then
        // reflects a freshly reset route.
        if (isTrip && (moving || stopped)) {
            // the recorded route is kept
        } else {
            routeBuilder.reset();
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        // The moving flag is refreshed first, so a sample is added only if the active job is in
        // state 3 at this moment.
        updateRecording();
        if (moving) {
            // Longitude comes before latitude, and the fix time goes from milliseconds to whole
            // seconds, e.g. 1500 ms becomes 1.
            routeBuilder.addSample(new MicroPoint(loc.getLongitude(), loc.getLatitude()), (int) (loc.getTime() / 1000));
        }
    }
}
