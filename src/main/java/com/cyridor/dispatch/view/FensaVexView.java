/*
 * Drives the bus-run panel for the current pause task. handleSelection stores the task, and
 * refresh looks up the trip tracker for its pauseId, fills the stop list and the line name, and
 * selects a stop. The selected index (selectedStop) and its stats (currentRun) are shared by
 * refresh, the next and previous buttons and list clicks. Each change goes through updateStopList,
 * which lists the bookings for that stop and colours its info panel. setup must run first, since
 * it creates the adapters and finds the views the other methods use, and while visible the view
 * listens to the bus manager and ticks a clock.
 */
package com.cyridor.dispatch.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.throttle.TimeFormats;

import app.dispatch.ui.ActivityHost;
import app.dispatch.ui.LocationDelegate;

import app.adapter.BusChangeAdapter;
import app.adapter.BusStopAdapter;

import app.jobs.BusManager;
import app.jobs.SessionManager;

import app.trips.StopStats;
import app.trips.TripTracker;

import fensavex.Booking;
import fensavex.RouteInfo;
import fensavex.TripRecord;

import app.dispatch3.VehicleStatus;

import java.util.ArrayList;
import java.util.Date;

public class FensaVexView extends FrameLayout implements LocationDelegate,
		BusManager.BusListener {

	public FensaVexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FensaVexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_task_bus_run, this);
	}

	BusManager taskManager;
	StopStats currentRun;

	BusStopAdapter stopAdapter;
	BusChangeAdapter stopChangeAdapter;

	TextView stopNameText, stopNumText, stopClockText, currentClockText;
	TextView lineNameText;
	View stopInfoView;

	/**
	 * -1 means no stop is selected; refresh resets to -1 for a new task and then moves to the
	 * first stop.
	 */
	int selectedStop = -1;
	/**
	 * The pauseId of the task last shown, which refresh compares against to detect a new task.
	 */
	int lastTaskId = -1;

	/**
	 * Created when the view is constructed, so the clock ticks are posted to that thread's looper.
	 */
	Handler handler = new Handler();

	private void updateStopList() {
		// Trip of the current task
		TripTracker tt = null;
		if (currentTask != null)
			tt = app.getBusManager().getBooking(currentTask.pauseId);

		ArrayList<BusChangeAdapter.BusChange> stopChanges = new ArrayList<BusChangeAdapter.BusChange>();
		// This reads as tt == null || (currentRun != null && same index), so the search is skipped
		// when there is no trip or when currentRun already matches. If the search finds no match,
		// currentRun keeps its old value.
		if (tt == null || currentRun != null
				&& currentRun.stop.index == selectedStop) {
			// nothing to do
		} else {
			// pick the stats of the selected stop
			for (StopStats ss : tt.stops) {
				int idx = ss.stop.index;
				if (idx == selectedStop) {
					currentRun = ss;
					break;
				}
			}
		}

		String nameStr = "";
		String numStr = "";
		String stopTimeStr = "";

		if (tt != null && currentRun != null) {
			// rebuild
			for (Long bookingId : currentRun.upIds) {
				Booking b = tt.bookings.get(bookingId);
				if (b == null)
					continue;
				stopChanges.add(new BusChangeAdapter.BusChange(0, b,
						getContext()));
			}
			for (Long bookingId : currentRun.downIds) {
				Booking b = tt.bookings.get(bookingId);
				if (b == null)
					continue;
				stopChanges.add(new BusChangeAdapter.BusChange(1,
						b, getContext()));
			}

			if (currentRun.schedule != null) {
				numStr = currentRun.schedule.number;
				nameStr = currentRun.schedule.name;
			}

			// Time
			stopTimeStr = currentRun.arrivalTime;

			// Both sides are measured from the trip start. For example, a trip started 12 minutes
			// ago gives 720,000 ms, which is past a stop start of 600,000, so the panel turns
			// red.
			long nowDelta = SessionManager.serverTimeMillis() - tt.startTime;
			stopInfoView
					.setBackgroundResource(nowDelta > currentRun.stop.start ? R.drawable.bg_item_vdark_rounded_ol_red
							: R.drawable.bg_item_vdark_rounded_ol_green);

		}

		// This runs even without a trip or stop, in which case the change list is emptied and the
		// three texts are set to empty strings.
		stopChangeAdapter.setChanges(stopChanges);
		stopNameText.setText(nameStr);
		stopNumText.setText(numStr);
		stopClockText.setText(stopTimeStr);

		// The selection is passed on even when it is -1.
		stopAdapter.setSelectedIndex(selectedStop);
	}

	/**
	 * Reschedules itself only while shown, so hiding the view stops the loop, and setVisibility
	 * restarts it. removeCallbacks keeps at most one tick pending. currentTask may be null
	 * while the view is shown.
	 */
	Runnable clockTicker = new Runnable() {
		@Override
		public void run() {
			if (isShown()) {

				currentClockText.setText(TimeFormats
						.formatShortTime(new Date()));

				// Update stops
				TripTracker tt = currentTask == null ? null : taskManager
						.getBooking(currentTask.pauseId);

				if (tt != null) {
					long currentTime = SessionManager.serverTimeMillis()
							- tt.startTime;
					stopAdapter.setCurrentTime(currentTime);

					// Time background
					if (currentRun != null) {
						stopInfoView
								.setBackgroundResource(currentTime > currentRun.stop.start ? R.drawable.bg_item_vdark_rounded_ol_red
										: R.drawable.bg_item_vdark_rounded_ol_green);
					}
				}

				handler.removeCallbacks(clockTicker);
				handler.postDelayed(clockTicker, 990);
			}
		}
	};

	/**
	 * Picks the first stop in list order whose index exceeds the selection. If none does, the
	 * selection stays the same. Does nothing while there is no trip.
	 */
	private void selectNextStop() {
		TripTracker tt = currentTask == null ? null : app.getBusManager().getBooking(
				currentTask.pauseId);
		if (tt == null)
			return;

		for (StopStats ss : tt.stops) {
			int idx = ss.stop.index;
			if (idx > selectedStop) {
				selectedStop = idx;
				break;
			}
		}
		// The list is redrawn even when no stop lay beyond the selection.
		updateStopList();
	}

	/**
	 * Mirrors selectNextStop by scanning tt.stops from the end for the first index below the
	 * selection; with indices 1, 3, 5 and selection 5 it moves to 3, and at the lowest stop the
	 * selection stays. It does nothing without a trip.
	 */
	private void selectPrevStop() {
		TripTracker tt = currentTask == null ? null : app.getBusManager().getBooking(
				currentTask.pauseId);
		if (tt == null)
			return;

		for (int i = tt.stops.size() - 1; i >= 0; i--) {
			StopStats ss = tt.stops.get(i);
			int idx = ss.stop.index;
			if (idx < selectedStop) {
				selectedStop = idx;
				break;
			}
		}
		updateStopList();
	}

	DriverApp app;

	/**
	 * Stores the app and bus manager, wires both lists and the three buttons, and caches the text
	 * views. Until this runs, taskManager is null, so setVisibility changes only the base
	 * visibility.
	 */
	public void setup(DriverApp app) {
		this.app = app;
		taskManager = app.getBusManager();

		// Setup lists
		stopAdapter = new BusStopAdapter(getContext());
		ListView stopList = (ListView) findViewById(R.id.pane_fensavex_stoplist);
		stopList.setAdapter(stopAdapter);
		ArrayList<StopStats> tmpList = new ArrayList<StopStats>();
		// The stop list starts empty, and refresh later hands it the trip's stops.
		stopAdapter.setStops(tmpList);

		stopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A null result for the clicked position is ignored.
				StopStats ss = stopAdapter.getStop(position);
				if (ss != null) {
					selectedStop = ss.stop.index;
					updateStopList();
				}
			}
		});

		stopChangeAdapter = new BusChangeAdapter(getContext());

		ListView stopChangeList = (ListView) findViewById(R.id.view_fensavex_stopchange);
		stopChangeList.setAdapter(stopChangeAdapter);
		stopChangeAdapter.setChanges(new ArrayList<BusChangeAdapter.BusChange>());

		// Setup buttons
		findViewById(R.id.view_fensavex_next).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectNextStop();
					}
				});

		findViewById(R.id.view_fensavex_prev).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPrevStop();
					}
				});

		findViewById(R.id.view_fensavex_finish).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		stopNameText = (TextView) findViewById(R.id.view_fensavex_stop_name);
		stopNumText = (TextView) findViewById(R.id.view_fensavex_stop_num);
		stopClockText = (TextView) findViewById(R.id.view_fensavex_stop_clock);
		currentClockText = (TextView) findViewById(R.id.view_fensavex_cur_clock);
		lineNameText = (TextView) findViewById(R.id.view_fensavex_linename);
		stopInfoView = findViewById(R.id.view_fensavex_stop_info);
	}

	/**
	 * Nothing updates without a current task. A missing trip or current run empties the stop list
	 * and shows the loading text; otherwise the line name comes from the run's route, falling back
	 * to the loading text until that route is known.
	 */
	public void refresh() {
		if (currentTask == null)
			return;

		// Stop list
		TripTracker tt = taskManager.getBooking(
				currentTask.pauseId);

		if (tt == null || tt.currentRun == null) {
			stopAdapter.setStops(new ArrayList<StopStats>());
			lineNameText.setText(app.getText(R.string.Loading_ppp));
			updateStopList();
		} else if (tt != null && tt.currentRun != null) {
			TripRecord rc = tt.currentRun;
			RouteInfo ri = taskManager.getStop(rc.line);
			if (ri != null) {
				lineNameText.setText(ri.name);
			} else {
				lineNameText.setText(app.getText(R.string.Loading_ppp));
			}
			stopAdapter.setStops(tt.stops);

			// Clock
			long currentTime = SessionManager.serverTimeMillis() - tt.startTime;

			stopAdapter.setCurrentTime(currentTime);

			// New Task ?
			if (lastTaskId != currentTask.pauseId) {
				lastTaskId = currentTask.pauseId;
				selectedStop = -1;
				currentRun = null;
			}

			// Update Stop List
			if (selectedStop == -1) {
				// From -1, selectNextStop takes the first stop in list order whose index is 0 or
				// more.
				selectNextStop();
			} else {
				updateStopList();
			}

			currentClockText
					.setText(TimeFormats.formatShortTime(new Date()));
		}
	}

	VehicleStatus.PauseEntry currentTask;

	@Override
	public void onChange(int status) {
		// Only status codes 2, 3 and 4 reload. Clearing currentRun makes updateStopList look the
		// selected stop up again in the current trip data.
		if (status != 2
				&& status != 3
				&& status != 4)
			return;

		currentRun = null;
		refresh();
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setHost(ActivityHost presenter) {
	}

	@Override
	public void onLocationChanged(Location loc) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean handleSelection(VehicleStatus.ScheduleEntry entry) {
		// Only stores the task, and nothing is redrawn until refresh runs through setVisibility or
		// onChange. The entry must be a PauseEntry for this cast.
		VehicleStatus.PauseEntry pe = (VehicleStatus.PauseEntry) entry;
		currentTask = pe;
		return true;
	}

	public void setFinishVisible(boolean visible) {
		findViewById(R.id.view_fensavex_finish).setVisibility(
				visible ? VISIBLE : GONE);
	}

	@Override
	public Dialog createDialog(int id) {
		return null;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Stops listening and cancels any pending tick once the view leaves the window.
		if (taskManager != null) {
			taskManager.removeListener(this);
		}

		handler.removeCallbacks(clockTicker);
	}

	@Override
	public void setVisibility(int visibility) {

		super.setVisibility(visibility);

		// Removing first keeps the listener and the tick from being registered twice when VISIBLE
		// is set repeatedly, and any other visibility leaves both off.
		if (taskManager != null) {
			taskManager.removeListener(this);
			handler.removeCallbacks(clockTicker);

			if (visibility == VISIBLE) {
				taskManager.addListener(this);
				refresh();

				handler.postDelayed(clockTicker, 990);
			}
		}
	}
}
