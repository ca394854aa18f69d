/*
 * Shows the driver's current task and vehicle status screen, or a shift-closed layout when the job
 * controller's shift state is not 1. onCreate registers the activity with the job controller, job
 * manager, location source and bus manager, and onDestroy removes those four listeners again.
 * Their callbacks post work to the main-thread handler, where refreshTasks takes the head of the
 * job queue, shows the matching task view, lets it handle the entry, and then restyles the status
 * buttons and the progress dialog. Location updates, activity results and dialog requests go to
 * the current task view first.
 */
package com.cyridor.dispatch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.view.ActiveJobView;
import com.cyridor.dispatch.view.AlarmButtonView;
import com.cyridor.dispatch.view.FensaVexView;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.dispatch.ui.ActivityHost;
import app.dispatch.ui.LocationDelegate;
import app.dispatch.ui.StatusBar;

import app.dispatch3.VehicleInfo;
import app.dispatch3.VehicleStatus;

import app.geo.LocationSource;

import app.jobs.BusManager;
import app.jobs.JobController;
import app.jobs.JobManager;
import app.jobs.SessionManager;

import app.serialize.CrashReporter;
import app.rentenex.QuanetroController;
import app.throttle.TimeFormats;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrentJobActivity extends DriverAppActivity implements BusManager.BusListener, ActivityHost, JobController.StateListener, JobManager.Listener, LocationSource.UpdateListener {

	public final static Logger LOG = LoggerFactory.getLogger("com.cyridor.dispatch.activity.CurrentJobActivity");

	/**
	 * Static, so it outlives a single activity instance: a recreated screen showing the same job
	 * does not clear that job's info again.
	 */
	private static long lastJobId = 0;

	Button availableButton, busyButton, awayButton;
	TextView availableStatusText,busyStatusText,awayStatusText;
	DriverApp driverApp;
	/**
	 * Maps schedule entry types to task views: 0 is no task, 1 the job view, 2 away, 3 bus run. It
	 * is filled only when the shift is open, so it stays empty otherwise.
	 */
	HashMap<Integer, LocationDelegate> taskViews;
	LocationDelegate currentTask;
	Handler handler = new Handler();
	ProgressDialog progressDialog = null;
	StatusBar statusBarController;
	/**
	 * Read once in onCreate; refreshTasks and onPause use it to skip work on the shift-closed
	 * layout, whose views are never looked up.
	 */
	boolean shiftOpen = false;

	/**
	 * Opens job creation only for vehicles with the hailable flag, and then only if there is no
	 * quanetro, it is ready, or the session config carries flag 65536.
	 */
	private void startCreateJobIfRequired() {
		if ((driverApp.getJobController().getVehicleFlags() & VehicleInfo.hailableFlag) != 0) {
			QuanetroController tc = driverApp.getDriverStateHub().getActiveController();
			SessionManager.SessionConfig sc = driverApp.getSessionManager().getSessionConfig();
			if (tc == null || tc.isQuanetroReady() == true || sc != null && sc.hasFlag(65536) == true) {
				Intent i = new Intent(CurrentJobActivity.this, DriverApp.resolveAlias(CreateJobActivity.class));
				startActivity(i);
			}
		}
	}

	/**
	 * Resets all three buttons to blue with white text and all status texts to blue with grey
	 * text, then highlights the one matching the status code: 1 is green, or yellow with the
	 * Outside label when outside the zone; 2 is red; 3 is yellow. Any other code leaves all three
	 * neutral. When isTask is true the control buttons and next-job label hide and the read-only
	 * status row shows.
	 */
	private void updateButtonStyles(boolean isTask) {
		int status = driverApp.getJobController().getStatusCode();

		View b = findViewById(R.id.control_vehiclestatus_layout);
		b.setVisibility(isTask ? View.GONE : View.VISIBLE);
		b = findViewById(R.id.vehiclestatus_layout);
		b.setVisibility(isTask ? View.VISIBLE : View.GONE);

		availableButton.setBackgroundResource(R.drawable.blue_button);
		busyButton.setBackgroundResource(R.drawable.blue_button);
		awayButton.setBackgroundResource(R.drawable.blue_button);

		availableButton.setTextColor(getResources().getColor(R.color.white));
		busyButton.setTextColor(getResources().getColor(R.color.white));
		awayButton.setTextColor(getResources().getColor(R.color.white));

		availableStatusText.setBackgroundResource(R.drawable.blue_button);
		busyStatusText.setBackgroundResource(R.drawable.blue_button);
		awayStatusText.setBackgroundResource(R.drawable.blue_button);
		availableStatusText.setTextColor(getResources().getColor(R.color.grey));
		busyStatusText.setTextColor(getResources().getColor(R.color.grey));
		awayStatusText.setTextColor(getResources().getColor(R.color.grey));

		switch (status) {
		case 1: {
			boolean outsideZone = driverApp.getJobController().isOutsideZone();
			
			availableButton.setText(outsideZone ? R.string.Outside : R.string.Available);

			availableButton.setBackgroundResource(!outsideZone ? R.drawable.green_button : R.drawable.yellow_button);

			availableStatusText.setBackgroundResource(R.drawable.green_button);
			availableButton.setTextColor(getResources().getColor(R.color.white));
			availableStatusText.setTextColor(getResources().getColor(R.color.white));
			
			break;
		}
		case 2:
			busyButton.setBackgroundResource(R.drawable.red_button);
			busyStatusText.setBackgroundResource(R.drawable.red_button);
			busyButton.setTextColor(getResources().getColor(R.color.white));
			busyStatusText.setTextColor(getResources().getColor(R.color.white));

			break;
		case 3:
			awayButton.setBackgroundResource(R.drawable.yellow_button);
			awayStatusText.setBackgroundResource(R.drawable.yellow_button);
			awayButton.setTextColor(getResources().getColor(R.color.white));
			awayStatusText.setTextColor(getResources().getColor(R.color.white));

			break;
		}

		b = findViewById(R.id.nextjob_label_layout);
		b.setVisibility(isTask ? View.GONE : View.VISIBLE);
	}

	public void setAwayMinutes(int minutes) {
		// Minutes are sent as seconds, so choosing 15 minutes sends 900.
		this.driverApp.getJobController().setAway(0, minutes * 60, true);
	}

	public void refreshTasks() {
		// Does nothing when the shift is closed, since the buttons and task views were never
		// bound.
		if (shiftOpen) {
			for (LocationDelegate t : taskViews.values()) {
				t.getView().setVisibility(View.GONE);
			}

			VehicleStatus.ScheduleEntry se = null;
			currentTask = null;

			VehicleStatus vs = driverApp.getJobController().getJobQueue();
			// Only the first queue entry is shown; its type picks the view, and an unknown type
			// gives null here.
			if (!vs.entries.isEmpty()) {
				se = vs.entries.get(0);
				currentTask = taskViews.get(se.type);
			}

			// Relies on key 1 always holding the ActiveJobView put in onCreate.
			ActiveJobView jobView = ((ActiveJobView) taskViews.get(1));

			// An empty queue or unmapped type falls back to the no-task view and resets the job
			// view.
			if (currentTask == null) {
				currentTask = taskViews.get(0);
				jobView.resetView();
			}

			boolean isTask = false;
			if (se != null && se instanceof VehicleStatus.JobEntry) {
				VehicleStatus.JobEntry je = (VehicleStatus.JobEntry) se;
				// Job info is cleared only when the job id changes: with lastJobId 0, job 42
				// arriving clears it once, and later refreshes for job 42 keep it.
				if (je.jobId != lastJobId) {
					lastJobId = je.jobId;
					jobView.clearInfo();
				}
			}
			// A failure inside a task view is logged and reported, so the button restyle and
			// progress dialog below still run.
			try {
				if (currentTask != null) {
					currentTask.getView().setVisibility(View.VISIBLE);
					isTask = currentTask.handleSelection(se);
				}
			} catch (Throwable e) {
				LOG.error("Unable to refresh task", e);
				CrashReporter.logError("Unable to refresh task", e);
			}
			updateButtonStyles(isTask);

			showProgressDialog();
		}
	}

	public void showProgressDialog() {
		// Dismisses any showing dialog first, so at most one is open at a time.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		int status = driverApp.getJobController().getPendingState();

		// Pending state 1 or 2 shows Submitting, 3 shows Loading, and any other value leaves no
		// dialog.
		switch (status) {
		case 1:
		case 2:
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.Submitting_ppp), true);
			break;
		case 3:
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.Loading_ppp), true);
			break;
		default:
			break;
		}

	}

	@Override
	public void onChange(int eventCode) {
		// Only the bus-run view reacts to these events, so other tasks skip the refresh.
		if (currentTask instanceof FensaVexView) {
			refreshTasks();
		}
	}

	@Override
	public void onProviderStatusChanged() {

	}

	@Override
	public void onStatusChanged(int status) {
		final int finalStatus = status;
		// Handler() was created with the activity on the main thread, so posting moves the view
		// updates onto that thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only status 1 triggers a refresh; other statuses are ignored.
				switch (finalStatus) {
				case 1:
					refreshTasks();
					break;
				}
			}
		});
	}

	@Override
	public DriverApp getDriverApp() {
		return driverApp;
	}

	@Override
	public void onStateChanged(int event, final Object data) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Event 1 redraws everything, while event 11 only updates the progress dialog.
				switch (event) {
				case 1:
					refreshTasks();
					break;
				case 11:
					showProgressDialog();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (currentTask != null) {
			currentTask.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		driverApp = (DriverApp) getApplicationContext();
		driverApp.getJobController().addListener(this);
		driverApp.getJobManager().addListener(this);
		driverApp.getLocationSource().addListener(this);
		driverApp.getBusManager().addListener(this);

		taskViews = new HashMap<Integer, LocationDelegate>();

		// Decided once here; nothing in this class swaps the layout later.
		shiftOpen = driverApp.getJobController().getShiftState() == 1;

		if (shiftOpen) {
			setContentView(R.layout.activity_current_job);
			
			FensaVexView busViewTask = (FensaVexView) findViewById(R.id.active_busruntask);			
			// The bus-run view is set up with the app before any refresh can select it.
			busViewTask.setup(driverApp);
			taskViews.put(0, (LocationDelegate) findViewById(R.id.active_notasks));
			taskViews.put(1, (LocationDelegate) findViewById(R.id.active_jobtask));
			taskViews.put(2, (LocationDelegate) findViewById(R.id.active_awaytask));
			taskViews.put(3, busViewTask);
			// Each task view gets this activity as its host, giving it the DriverApp and the
			// activity.
			for (LocationDelegate cv : taskViews.values()) {
				cv.setHost(this);
			}
			
			availableButton = (Button) findViewById(R.id.available_button);
			availableButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Toggling is possible only when the session's zone mode is non-zero; the
					// refresh then repaints the available button as Available or Outside.
					if( driverApp.getSessionManager().getSessionConfig().zoneMode != 0 ) {
						driverApp.getJobController().setOutsideZone( !driverApp.getJobController().isOutsideZone() );
						refreshTasks();
					}
				}
			});
			
			availableStatusText = (TextView) findViewById(R.id.available_statustext);

			busyButton = (Button) findViewById(R.id.busy_button);
			busyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startCreateJobIfRequired();
				}
			});

			busyStatusText = (TextView) findViewById(R.id.busy_statustext);

			awayButton = (Button) findViewById(R.id.away_button);
			awayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Goes through onCreateDialog, where the current task view may supply its own
					// dialog for id 1.
					showDialog(1);
				}
			});

			awayStatusText = (TextView) findViewById(R.id.away_statustext);

			AlarmButtonView alarmView = (AlarmButtonView) findViewById(R.id.alarm_view);
			alarmView.setController(driverApp.getAlarmController());

		} else {
			setContentView(R.layout.activity_current_job_shift_closed);
		}

		// Created for both layouts, so each layout must contain statusbar_holder.
		this.statusBarController = new StatusBar(driverApp, this, (LinearLayout) findViewById(R.id.statusbar_holder));

		// Initial draw; a no-op when the shift is closed.
		refreshTasks();

	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog d = null;
		// The task view gets the first chance at any dialog id; only when it returns null is id 1
		// built here as the away-duration picker.
		if (currentTask != null) {
			d = currentTask.createDialog(id);
		}

		if (d == null && id == 1) {
			final int durations[] = this.getResources().getIntArray(R.array.away_duration);

			TimeFormats.formatHoursMinutesShort(durations[0]);

			String items[] = TimeFormats.formatDurations(durations, 60);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Estimated_duration);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The tapped item's index selects the same index in the minutes array, so an
					// entry of 30 sends 30 minutes, which is 1800 seconds.
					CurrentJobActivity.this.setAwayMinutes(durations[item]);
				}
			});
			builder.setCancelable(true);

			d = builder.create();
		}

		return d;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		driverApp.getJobController().removeListener(this);
		driverApp.getJobManager().removeListener(this);
		driverApp.getLocationSource().removeListener(this);
		driverApp.getBusManager().removeListener(this);

		// Dismissed here so the dialog does not outlive the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null locations are dropped before reaching the task view.
		if (location == null) {
			return;
		}

		if (currentTask != null) {
			currentTask.onLocationChanged(location);
		}
	}

	@Override
	public void onPause() {
		// Status bar and ride controller listeners are removed here and re-added in onResume, so
		// they only run while the screen is in front.
		this.statusBarController.unregisterListeners();

		if (shiftOpen) {
			for (LocationDelegate cv : taskViews.values()) {
				cv.onPause();
			}
		}

		driverApp.getRideController().removeListener(statusBarController);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		this.statusBarController.registerListeners();

		driverApp.getRideController().addListener(statusBarController);

		// Refreshes on return so changes made while paused are shown.
		refreshTasks();
	}

	@Override
	public DriverAppActivity getActivity() {
		return this;
	}
}
