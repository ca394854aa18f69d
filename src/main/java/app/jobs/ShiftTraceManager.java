/*
 * Loads the vehicle's recent work shifts and, on demand, the jobs of a single shift, and keeps
 * both in memory. loadShifts empties the list, reports LOADING to the registered listeners, and
 * reports READY once the server answer has been parsed. loadJobs serves a shift's jobs from a
 * per-shift map or fetches and stores them. Both caches are dropped when the job controller
 * reports that the driver status has changed to 2.
 */
package app.jobs;

import com.cyridor.common.data.workshift.VehicleShiftTrace;
import com.cyridor.driver.app.DriverApp;

import actions.ActionParser;
import app.callback.ResultCallback;
import app.dispatch3.HailedJob;
import app.serialize.JsonMapper;
import dispatch.DispatchApi;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is for querying history of vehicle workshifts and the trips made during those shifts.
 * 
 */
public class ShiftTraceManager implements JobController.StateListener {

	public interface ShiftJobsCallback {

		public void onJobsLoaded(boolean success, ArrayList<HailedJob> jobs);
	}

	private DriverApp app;
	private DispatchApi client;
	private ArrayList<LoadStateListener> listeners = new ArrayList<LoadStateListener>();
	private LoadState loadState = LoadState.LOADING;
	private ArrayList<VehicleShiftTrace> shiftTraces = new ArrayList<VehicleShiftTrace>();
	/**
	 * Keyed by shift id. A fetched list is stored even when it is empty, so that shift is not
	 * requested again until the caches are cleared.
	 */
	private HashMap<Integer, ArrayList<HailedJob>> jobsByShift = new HashMap<Integer, ArrayList<HailedJob>>();
	/**
	 * Starts at 2, so a first report of status 2 does not count as a change and clears nothing.
	 */
	private int dutyStatus = 2;

	public ShiftTraceManager(DriverApp app) {
		this.app = app;
		this.client = new DispatchApi(this.app.getErrorToaster());
		
		this.app.getJobController().addListener(this);
	}

	/**
	 * Listeners are called synchronously on the thread that changes the state.
	 */
	private void setLoadState(LoadState state) {
		this.loadState = state;

		for (LoadStateListener l : this.listeners) {
			l.onLoadStateChanged(state);
		}
	}

	public enum LoadState {
		LOADING, READY
	}

	public interface LoadStateListener {
		public void onLoadStateChanged(LoadState state);
	}

	public void addListener(LoadStateListener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Returns true when a request was sent and false when the callback already ran from the cache.
	 * A failed request calls back with false and null and caches nothing.
	 */
	public boolean loadJobs(final VehicleShiftTrace shift, final ShiftJobsCallback callback) {
		ArrayList<HailedJob> jobs = jobsByShift.get(shift.shift_info.id);

		if (jobs == null) {
			client.getVehicleShiftsJobs(shift.shift_info.id, new ResultCallback() {
				

				@Override
				public int mapError(String event, Object tag, int errorCode) {
					callback.onJobsLoaded(false, null);
					return errorCode;
				}

				@Override
				public void onSuccess(String event, Object tag, JsonObject2 response) {
					ArrayList<HailedJob> jobs = new ArrayList<HailedJob>();
					
					try {
						// A missing jobs array still reports success with an empty list, and an
						// entry that fails to parse is skipped without affecting the rest.
						JsonArray jobArray = response.getJsonArray("jobs");
						
						for (int i=0; i<jobArray.length(); i++) {
							try {
								JsonObject2 obj = jobArray.getJsonObject(i);
								HailedJob hailedJob = HailedJob.createEmpty();
								hailedJob.readJson(obj);
								jobs.add(hailedJob);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					catch (JsonException e) {
						e.printStackTrace();
					}
					
					jobsByShift.put(shift.shift_info.id, jobs);
					callback.onJobsLoaded(true, jobs);
				}
			});
			return true;
		}
		else {
			callback.onJobsLoaded(true, jobs);
			return false;
		}
	}

	public LoadState getLoadState() {
		return this.loadState;
	}

	public VehicleShiftTrace findShiftTrace(int shiftId) {
		for (VehicleShiftTrace t : this.shiftTraces) {
			if (t.shift_info.id == shiftId) {
				return t;
			}
		}

		return null;
	}

	/**
	 * Returns the live list, which loadShifts clears and refills, so callers see its changes.
	 */
	public ArrayList<VehicleShiftTrace> getShiftTraces() {
		return this.shiftTraces;
	}

	/**
	 * The shift history screen opens: its shifts are loaded.
	 */
	public void onShiftHistoryOpened() {
		loadShifts();
	}

	public void loadShifts() {
		this.shiftTraces.clear();
		this.setLoadState(LoadState.LOADING);

		// On error mapError only passes the code on, so the state stays LOADING and listeners are
		// not told.
		this.client.getRecentVehicleShifts(new ResultCallback() {

			@Override
			public int mapError(String event, Object tag, int errorCode) {
				return errorCode;
			}

			@Override
			public void onSuccess(String event, Object tag, JsonObject2 response) {

				// Only a response for the recent vehicle shifts action fills the list and moves to
				// READY.
				if (event.equalsIgnoreCase(ActionParser.GET_RECENTVEHICLESHIFTS.key)) {
					synchronized (shiftTraces) {
						try {
							JsonArray shifts = response.getJsonArray("work_shifts");

							for (int i = 0; i < shifts.length(); i++) {
								try {
									JsonObject2 obj = shifts.getJsonObject(i);
									
									// Each entry is rebuilt from its JSON text and then mapped
									// into a VehicleShiftTrace; an entry that fails is skipped.
									VehicleShiftTrace trace = JsonMapper.fromJsonNode(new JsonObject2(obj.toString()), VehicleShiftTrace.class);
									
									shiftTraces.add(trace);
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						catch (JsonException e1) {
							e1.printStackTrace();
						}
					}
					
					setLoadState(LoadState.READY);
				}
			}
		});
	}

	public void removeListener(LoadStateListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void onStateChanged(int state, Object tag) {
		if (state == 2 || state == 3) {
			int newDutyStatus = app.getJobController().getDriverStatus();
			
			if (dutyStatus != newDutyStatus) {
				// The assignment records the new status, and only a change to 2 empties both
				// caches.
				if ((dutyStatus = newDutyStatus) == 2) {
					shiftTraces.clear();
					jobsByShift.clear();
				}
			}
		}
	}
}
