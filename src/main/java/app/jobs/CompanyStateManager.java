/*
 * Runs the dispatcher side of the session: whether the user holds dispatch role bit 2 and, while
 * state is 0, polling the company state and keeping the job list current. Session events decide
 * the state; entering state 0 resets jobs and sends a state poll. The poll reply applies driver
 * and vehicle data and asks for jobs when the company's job change time is newer than the last
 * loaded one, then schedules the next poll after retryDelay on the Handler while still in state 0.
 * Role changes go through UserApi and RolesListener, which also loads user info into CompanyInfo.
 * Listeners receive 2 for job changes and 10, 11, 12 for states 0, 1, 2.
 */
package app.jobs;

import android.os.Handler;
import android.widget.Toast;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import app.callback.ResultCallback;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.dispatch3.UserIdentity;
import app.queue.IndexedSegmentStore;
import app.queue.ItemIndex;
import app.queue.VehicleDrivers;
import actions.ActionParser;
import api.ApiRoute;
import dispatch.DispatchApi;
import dispatch.UserApi;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

/*
    Dependencies:
        * Session listener for role changes
*/
public class CompanyStateManager implements SessionManager.SessionListener {
    /**
     * Company settings from the user-info response: the map bounds and the immediate-assign flag;
     * reading it also installs a dispatch-id filter on the job index.
     */
    public class CompanyInfo {
        public GeoPoint minPoint;
        public GeoPoint maxPoint;
        public boolean immediateAssign = false;

        public CompanyInfo(JsonObject2 userObj) {
            try {
                // A missing object along company.info.tags or bounds throws, and the catch leaves
                // any field not yet set at its default, such as a null point or immediateAssign
                // false.
                JsonObject2 tags = userObj.getJsonObject("company").getJsonObject("info").getJsonObject("tags");

                JsonObject2 bounds = tags.getJsonObject("bounds");

                minPoint = new GeoPoint(bounds.getJsonObject("min"));
                maxPoint = new GeoPoint(bounds.getJsonObject("max"));

                // Check dispatch id restrictions
                JsonObject2 extra = userObj.optJsonObject("data");
                if (extra != null) {
                    JsonArray restrictions = extra.optJsonArray("dpidx");
                    if (restrictions != null) {
                        HashSet<Integer> dispatchIds = new HashSet<Integer>();
                        for (int i = 0; i < restrictions.length(); i++) {
                            dispatchIds.add(restrictions.getInt(i));
                        }

                        // An absent or empty dpidx list leaves the current job filter in place.
                        if (!dispatchIds.isEmpty()) {
                            jobs.setFilter(new DispatchIdFilter(dispatchIds));
                        }
                    }
                }

                this.immediateAssign = tags.optBoolean("app_immediate_assign", false);
            } catch (JsonException se) {
                se.printStackTrace();
            }
        }
    }

    public class CompanyDataListener implements ResultCallback {
        @Override
        public int mapError(String path, Object info, int code)
        {
            switch (ActionParser.parse(path)) {
                case GET_COMPANYJOBS:
                    // A failed jobs request while waiting for role confirmation (state 2), with
                    // info 1, drops back to state 1.
                    if (state == 2 && ((Integer)info).intValue() == 1) {
                        setState(1);
                    }
                    break;
                default:
                    break;
            }
            return code;
        }

        @Override
        public void onSuccess(String path, Object info, JsonObject2 response) {

            try {
                switch (ActionParser.parse(path)) {
                    case GET_COMPANYSTATE: {
                        applyCompanyState(response);

                        // The next poll is only scheduled in state 0, so leaving that state ends
                        // the polling after the current reply.
                        if (state == 0) {
                            handler.postDelayed(pollTask, retryDelay);
                        }
                        break;
                    }

                    case GET_COMPANYJOBS: {
                        JsonArray jobs = response.getJsonArray("jobs");
                        CompanyStateManager.this.jobs.updateFromJson(jobs);
                        // ts and uts are sent back with the next jobs request, which then passes 0
                        // instead of 65536 for its first two arguments.
                        CompanyStateManager.this.jobsTimestamp = response.getLong("ts");
                        CompanyStateManager.this.jobsUpdateTimestamp = response.getLong("uts");	// update done this time

                        // Listeners get change 2 only when the reply held at least one job.
                        if (jobs.length() > 0) {
                            notifyListeners(2);
                        }

                        break;
                    }

                    default:
                        break;
                }
            } catch (JsonException se) {
                se.printStackTrace();
            }
        }
    }
    public class RolesListener implements ResultCallback {
        @Override
        public int mapError(String path, Object info, int code)
        {
            switch (ApiRoute.parse(path)) {
                case POST_UPDATEROLES:
                    if (state == 2 && ((Integer)info).intValue() == 1) {
                        setState(1);
                    }
                    break;
                default:
                    break;
            }

            return code;
        }

        @Override
        public void onSuccess(String path, Object info, JsonObject2 response) {

            try {
                switch (ApiRoute.parse(path)) {
                    case POST_UPDATEROLES: {
                        int roles = response.getInt("roles");
                        app.getSessionManager().setSessionFlag(roles);

                        // Role flag 2 is the dispatch role
                        if ((roles & 2) != 0) {
                            sendStatusPoll();
                        } else {
                            // info holds the state when updateRoles was sent; only a reply to
                            // confirmState, sent in state 1, that lacks the dispatch role shows
                            // the error toast, while stopState sends 0.
                            if (info instanceof Integer) {
                                if ( ((Integer)info).intValue() == 1) {
                                    android.widget.Toast.makeText(app, app.getResources().getString(R.string._error_dispatch_roles), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        break;
                    }

                    case GET_MYUSERINFO:
                        // The raw response is kept, and building CompanyInfo may replace the job
                        // filter.
                        userInfo = response;
                        companyInfo = new CompanyInfo(response);
                        break;

                    default:
                        break;
                }
            } catch (JsonException se) {
                se.printStackTrace();
            }
        }
    }

    public static class DispatchIdFilter extends ItemIndex.Acceptor {
        Set<Integer> jobIds;

        public DispatchIdFilter(Set<Integer> jobIds) {
            this.jobIds = jobIds;
        }

        @Override
        public boolean accepts(HailedJob job) {
            // Group 0 always passes; other groups pass only when listed, e.g. ids {4, 7} accept
            // groups 0, 4 and 7 and reject 5.
            return job.getExtra().group == 0 || jobIds.contains(job.getExtra().group);
        }
    }

    
    DriverApp app;
    DispatchApi sender;
    UserApi statusSender;
    /**
     * Sent with each state poll; -1 until the first reply.
     */
    long stateTimestamp = -1;
    /**
     * Milliseconds between a state reply and the next poll.
     */
    long retryDelay = 5000;
    /**
     * 0 means no jobs loaded yet, which makes requestJobsUpdate ask for a full update.
     */
    long jobsTimestamp = 0;
    long jobsUpdateTimestamp = 0;
    int state = 1;
    
    JsonObject2 userInfo = null;
    CompanyInfo companyInfo = null;
    
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built this
     * manager.
     */
    private Handler handler = new Handler();
    ItemIndex jobs = new ItemIndex();
    IndexedSegmentStore driverStates = new IndexedSegmentStore();
    VehicleDrivers vehicleStore = new VehicleDrivers();
    CompanyDataListener jobsListener = new CompanyDataListener();
    RolesListener rolesListener = new RolesListener();
    /*
        === States === 
        0: Dispatch role active, company state is polled
        1: Dispatch role not held
        2: Waiting for the server to confirm the role change
    */

    ArrayList<StateListener> listeners = new ArrayList<>();

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            requestStateUpdate();
        }
    };

    public CompanyStateManager(DriverApp app) {
        this.sender = new DispatchApi(app.getErrorToaster());
        this.statusSender = new UserApi(app.getErrorToaster());
        this.app = app;
        this.app.getSessionManager().addListener(this);
    }
    
    public VehicleDrivers getVehicleStore() {
    	return vehicleStore;
    }
    
    /**
     * Listeners get change 2 with the now empty list.
     */
    private void resetJobs() {
        jobs.clear();
        jobsTimestamp = 0;
        jobsUpdateTimestamp = 0;
        notifyListeners(2);
    }

    private void sendStatusPoll() {
        if (isActive()) {
            statusSender.getMyUserInfo(rolesListener, null);
        }
    }
    
    /**
     * The argument is an event code, not the state field.
     */
    private void notifyListeners(int state) {
        for (StateListener listener : listeners) {
            listener.onStateChange(state);
        }
    }    
    
    private void applyCompanyState(JsonObject2 response) throws JsonException {
        // ts is read first, so a reply without it changes nothing; jcts is read last, after the
        // stores are updated.
        long serverTimestamp = response.getLong("ts");
        stateTimestamp = serverTimestamp;

        driverStates.updateFromJson(response.optJsonObject("dstates"));
        vehicleStore.updateDrivers(response.optJsonArray("vinfos"));
        vehicleStore.updateStatus(response.optJsonArray("vstates"));
        vehicleStore.updateTracking(response.optJsonArray("qs"));

        refreshIfNewer(response.getLong("jcts"));
    }

    // ========================
    //          STATE
    // ========================

    public int getState() {
    	return state;
    }

    public boolean isActive() {
        return state == 0;
    }
            
    public void refreshIfNewer(long t) {
        // Example: with jobsTimestamp 1000, t 1200 starts a request and t 1000 does not; outside
        // state 0 nothing is sent.
        if (isActive() && t > this.jobsTimestamp) {
            requestJobsUpdate();
        }
    }
    
    public void setState(int newState) {
        // There is no check of the current state, so setting the same state notifies again; values
        // outside 0 to 2 set the field but notify nobody.
        state = newState;

        switch(state) {
            case 0:
            	notifyListeners(10);
                break;
            case 1:
            	notifyListeners(11);
                break;
            case 2:
            	notifyListeners(12);
                break;
        }
    }

    public void addListener(StateListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
        
    public void removeListener(StateListener l) {
        listeners.remove(l);
    }

    // ========================
    //          ACTIONS
    // ========================

    
    public void requestJobsUpdate() {
    	if (this.jobsTimestamp == 0) {
    		// Request a full update for the first time
    		sender.getCompanyJobs(65536, 65536, jobsTimestamp, jobsUpdateTimestamp, jobsListener);
    	} else {
    		// Later requests send 0 and 0 with the stored timestamps for an incremental update.
    		sender.getCompanyJobs(0, 0, jobsTimestamp, jobsUpdateTimestamp, jobsListener);
    	}
    }
    
    public void confirmState() {
        if (state == 1) {
            // Asks for role bit 2 with mask 2 and value 2; new Integer(state) is built before
            // setState(2), so the info is 1, which the listeners check.
            statusSender.updateRoles(2, 2, rolesListener, new Integer(state));
            setState(2);
        }
    }
    
    public void sendJobUpdate(long jobId, int action) {
        if (isActive()) {
        	// companyInfo comes from a user-info reply, which sendStatusPoll requests after the
        	// role is granted; until then it is null.
        	sender.postAssignJob(jobId, action, companyInfo.immediateAssign, jobsListener, null);
        }
    }
    
    /**
     * The dispatcher gives the job to the vehicle.
     */
    public void assignJob(long jobId, int vehicleId) {
        // The vehicle id is sent as the action argument.
        sendJobUpdate(jobId, vehicleId);
    }

    public void sendJobSelect(long jobId, int action) {
        if (isActive()) {
        	// Posts a cancel through postCancelJob with flag true and 0L, only in state 0.
        	sender.postCancelJob(jobId, action, true, 0L, jobsListener, null);
        }
    }
    
    public void stopState() {
        if (state == 0) {
            // Asks to clear role bit 2; the state field is not changed here.
            statusSender.updateRoles(2, 0, rolesListener, new Integer(state));
            userInfo = null;
        }
    }


    public VehicleDrivers getVehicleDrivers() {
        return getVehicleStore();
    }

    public IndexedSegmentStore getVehicleRecords() {
        return getDriverStates();
    }

    public ItemIndex getJobs() {
        return getJobStore();
    }

    /**
     * A push (datagram type 1) with the time the company's jobs last changed.
     */
    public void update(long timestamp) {
        refreshIfNewer(timestamp);
    }

    public IndexedSegmentStore getDriverStates() {
        return driverStates;
    }

    public Collection<HailedJob> getJobsOfType(int status) {
    	return jobs.getByCategory(status);
    }

    public ItemIndex getJobStore() {
        return jobs;
    }
    
    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    // ========================
    //          EVENTS
    // ========================

    @Override
    public void onEvent(int event, Object data) {
        // Session events 1, 2 and 11 re-check the role. Without a session or without bit 2 the
        // state drops to 1 and jobs are cleared. With it, a move into state 0 resets jobs, removes
        // any queued poll and polls at once. If already in state 0, nothing happens, so a repeated
        // event does not start a second poll chain.
        if (event == 1 || event == 2 || event == 11) {
            UserIdentity identity = app.getSessionManager().getSession();
            if (identity == null || (identity.roles & 2) == 0) {
                setState(1);
                resetJobs();
            } else {
                if (state != 0) {


                    setState(0);
                    resetJobs();
                    handler.removeCallbacks(pollTask);
                    requestStateUpdate();
                }
            }
        }
    }

    public void requestStateUpdate() {
        if (isActive()) {
            // Sends the last state timestamp; the reply schedules the next poll through
            // CompanyDataListener.
            sender.getCompanyState(stateTimestamp, jobsListener, null);
        }
    }
    
    
    /**
     * Receives 2 for job list changes and 10, 11 or 12 when the state becomes 0, 1 or 2.
     */
    public interface StateListener {
        void onStateChange(int status);
    }
}
