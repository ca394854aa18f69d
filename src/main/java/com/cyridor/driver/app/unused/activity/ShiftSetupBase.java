/*
 * A screen where a driver picks a vehicle and a shift end time, then starts a shift. onCreate
 * wires the views, asks the driver session to refresh vehicles and the work shift, restores the
 * last chosen vehicle id from the store and computes the initial end time. It then registers as a
 * listener on both DriverSession and SessionController, whose events rebuild the list, recompute
 * the time, or settle a pending shift-block check. The OK button checks the vehicle, the device
 * and the shift block before calling startShift. updateView redraws all labels and re-posts itself
 * every 20 seconds while the shift start is not yet allowed.
 */
package com.cyridor.driver.app.unused.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import util.TimeFormat;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import adapter.VehicleAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import json.JsonObject2;
import json.JsonException;

import core.SessionController;
import core.DriverSession;

import model.Account;
import model.Vehicle;

public class ShiftSetupBase extends DriverAppActivity implements DriverSession.Listener, SessionController.Listener {

	/**
	 * Resolves a string resource id and shows its text in an alert dialog.
	 */
	public void showMessageResource(int id_) {
		showAlert(getResources().getString(id_));
	}

	public void showAlert(String message) {
		// The OK listener is empty on purpose, because an AlertDialog button closes the dialog on
		// its own.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// auto dismiss
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	@Override
	public void onDriverEvent(int eventType, Object details) {

		// Driver event 5 rebuilds the vehicle list, 13 re-reads the shift block, and 12 recomputes
		// the end time and redraws the view.
		switch (eventType) {
		case 5: {
			updateVehicleList();
			break;

		}
		case 13: {
			DriverSession.ShiftBlock shift = driverApp.getDriverSession().getShiftBlock();
			handleShiftState(shift);
			break;
		}

		case 12: {
			initShiftTime();
			updateView();
			break;
		}
		}
	}

	private void handleShiftState(DriverSession.ShiftBlock shift) {
		// Acts only while the processing dialog is open, which happens only after an OK press
		// found the block still pending; otherwise the event is ignored.
		if (processingDialog != null) {
			if (shift.isBlocking()) {
				String message = getResources().getString(shift.getMessageResId().intValue());
				showAlert(message);
			} else {
				// When the block is not blocking, the OK press is replayed so the shift start runs
				// through the same checks without another tap.
				okButton.performClick();
			}
			dismissProcessingDialog();
		}
	}

	private ProgressDialog startingDialog;

	private void showStartingDialog() {
		// The null check keeps a single dialog open, and resetting the field to null on dismiss
		// lets the next call create a new one.
		if (startingDialog == null) {
			startingDialog = ProgressDialog.show(this, null, getString(R.string.starting_shift), true, false);
		}
	}

	private void dismissStartingDialog() {
		if (startingDialog != null) {
			startingDialog.dismiss();
			startingDialog = null;
		}
	}

	private ProgressDialog processingDialog;

	private void showProcessingDialog() {
		if (processingDialog == null) {
			processingDialog = ProgressDialog.show(this, null, getString(R.string.Processing), true, false);
		}
	}

	private void dismissProcessingDialog() {
		if (processingDialog != null) {
			processingDialog.dismiss();
			processingDialog = null;
		}
	}

	@Override
	public void onAppEvent(int eventType, Object details) {
		// App event 4 shows the starting dialog and 3 hides it. Events 1 and 2 hide it and close
		// the screen unless the controller state is 0. Event 5 shows the string resource whose id
		// arrives in details.
		switch (eventType) {
		case 4: {
			showStartingDialog();
			break;
		}
		case 3: {
			dismissStartingDialog();
			break;
		}
		case 1:
		case 2: {
			dismissStartingDialog();
			if (driverApp.getSessionController().getStatus().state != 0)
				finish();
			break;
		}
		case 5: {
			if (details != null && details instanceof Integer) {
				showMessageResource((Integer) details);
			}
			break;
		}
		}
	}

	private DriverApp driverApp;

	private ListView vehicleListView = null;

	private TextView workShiftText;
	private TextView dateDisplayText;
	private TextView pickedVehicleText;

	private LinearLayout shiftLimitLayout;
	private TextView shiftLimitTimeText;

	VehicleAdapter vehicleAdapter = null;

	/**
	 * Holds the chosen shift end time. initShiftTime, the time picker, updateView and the OK
	 * handler all share it, and the OK handler passes its millis to startShift.
	 */
	final Calendar calendar = Calendar.getInstance();

	int selectedVehicleId = 0;
	/**
	 * Defaults to 43200 seconds and is saved with the vehicle id when a shift starts.
	 */
	int shiftDurationSeconds = 3600 * 12; // 12 hours

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		driverApp = (DriverApp) getApplicationContext();

		this.setContentView(R.layout.__unused_activity_shift_setup_base);

		this.vehicleAdapter = new VehicleAdapter(this);

		workShiftText = (TextView) findViewById(R.id.shift_setup_shift_tv);

		dateDisplayText = (TextView) findViewById(R.id.shift_setup_datedisplay);
		pickedVehicleText = (TextView) findViewById(R.id.shift_setup_pickedvehicletext);

		vehicleListView = (ListView) findViewById(R.id.shift_setup_vehiclelistview);
		vehicleListView.setAdapter(vehicleAdapter);

		shiftLimitLayout = (LinearLayout) findViewById(R.id.startShiftLimitLinearLayout);
		TextView shiftLimitMessageText = (TextView) findViewById(R.id.startShiftLimitTitleTextView);
		shiftLimitTimeText = (TextView) findViewById(R.id.startShiftLimitTimeTextView);

		this.driverApp.getDriverSession().refreshVehicles();
		this.driverApp.getDriverSession().refreshWorkShift();

		vehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				VehicleAdapter adapter = (VehicleAdapter) listView.getAdapter();
				Vehicle item = adapter.getVehicle(position);

				// The id is kept rather than the list position, so the selection still holds after
				// the adapter gets a new array, as long as findById finds it.
				selectedVehicleId = item.id;

				updateView();
			}
		});

		Button pickTimeButton = (Button) findViewById(R.id.shift_setup_pick_time);
		pickTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});

		okButton = (Button) findViewById(R.id.shift_setup_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				Vehicle vehicle = vehicleAdapter.findById(selectedVehicleId);
				// No matching vehicle means nothing happens; updateView also keeps the button
				// disabled in that case.
				if (vehicle == null)
					return;

				if (checks.DeviceChecks.verify(getApplicationContext(), true) == false) {
					return;
				}
				DriverSession.ShiftBlock shift = driverApp.getDriverSession().getShiftBlock();
				// still blocked
				if (shift == DriverSession.ShiftBlock.SHIFT_BLOCK_PENDING) {
					showProcessingDialog();
					return;
				}
				// immediately has blocking issue
				else if (shift.isBlocking()) {
					String message = getResources().getString(shift.getMessageResId().intValue());
					showAlert(message);
					return;
				}

				// After startShift, the vehicle id and the duration in seconds are saved under the
				// account's scope and owner with key "shift". Only "vid" is read back, in
				// onCreate.
				driverApp.getSessionController().startShift(vehicle.id, calendar.getTimeInMillis());
				Account address = driverApp.getDriverSession().getAccount();
				if (address != null) {
					try {
						JsonObject2 msg = new JsonObject2();
						msg.put("vid", vehicle.id);
						msg.put("time", shiftDurationSeconds);
						driverApp.getStore().save(address.scope, address.owner, "shift", msg, System.currentTimeMillis());
					} catch (JsonException e) {
						e.printStackTrace();
					}
				}

			}
		});
		Button cancelButton = (Button) findViewById(R.id.shift_setup_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		{
			Account address = driverApp.getDriverSession().getAccount();
			if (address != null) {
				AtomicLong modified = new AtomicLong(0);
				JsonObject2 msg = this.driverApp.getStore().load(address.scope, address.owner, "shift", modified);
				if (msg != null) {

					// optInt keeps the current value when the stored message has no "vid".
					selectedVehicleId = msg.optInt("vid", selectedVehicleId);

				}
			}
			// Runs after the stored vehicle is restored, and before updateView, which reads the
			// calendar.
			this.initShiftTime();
		}

		updateVehicleList();
		updateView();
		this.driverApp.getDriverSession().addListener(this);
		this.driverApp.getSessionController().addListener(this);
	}

	private Button okButton;

	private static String padTwoDigits(int val) {
		// For example, 7 gives "07" and 12 gives "12".
		return val >= 10 ? String.valueOf(val) : "0" + String.valueOf(val);
	}

	/**
	 * Initialize the shift end time and duration
	 */
	private void initShiftTime() {
		DriverSession.State state = this.driverApp.getDriverSession().getState();
		// An active work shift sets both the end time and the duration; one ending 90 minutes
		// after server time gives 5400 seconds. Otherwise the current duration is clamped to 600
		// to 86400 seconds, so the 43200 default puts the end 12 hours from now.
		if (state.workShift.endTime > DriverSession.serverTime()) {
			this.shiftDurationSeconds = (int) ((state.workShift.endTime - DriverSession.serverTime()) / 1000);
			this.calendar.setTimeInMillis(state.workShift.endTime);
		} else {
			int duration = this.shiftDurationSeconds;
			if (duration < 10 * 60) {
				duration = 10 * 60;
			} else if (duration > 24 * 60 * 60) {
				duration = 24 * 60 * 60;
			}
			this.shiftDurationSeconds = duration;
			long endTime = System.currentTimeMillis() + ((long) this.shiftDurationSeconds) * 1000;
			this.calendar.setTimeInMillis(endTime);
		}
	}

	protected TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The picker supplies only the hour and minute, and the date stays whatever the
			// calendar held. A past result moves forward one day and one over 24 hours ahead moves
			// back one day. For example, picking 06:00 at 22:00 on the same date yields 06:00 the
			// next day, which is 28800 seconds.
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			final long endTime = calendar.getTimeInMillis();

			// setting the shift to end in the past
			if (endTime < System.currentTimeMillis()) {
				calendar.setTimeInMillis(24 * 60 * 60 * 1000 + endTime);
			}
			// setting the shift to end more than 24 hours in the future
			else if (endTime > System.currentTimeMillis() + 24 * 60 * 60 * 1000) {
				calendar.setTimeInMillis(endTime - 24 * 60 * 60 * 1000);
			}

			// The cast applies to the millisecond difference before dividing by 1000; after the
			// adjustment above the difference is at most about 24 hours.
			shiftDurationSeconds = (int) (calendar.getTimeInMillis() - System.currentTimeMillis()) / 1000;

			updateView();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// Dialog id 0 comes from the pick-time button; passing false selects a 12-hour picker.
			return new TimePickerDialog(this, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The Activity reuses a dialog after creating it, so the shown time is refreshed from the
		// calendar each time it opens.
		switch (id) {
		case 0:
			((TimePickerDialog) dialog).updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.driverApp.getDriverSession().removeListener(this);
		this.driverApp.getSessionController().removeListener(this);
		// Removes any queued 20-second refresh so updateView does not run after the screen is
		// destroyed.
		handler.removeCallbacks(refreshRunnable);
	}

	/**
	 * Calculate and set the UI display amounts for remaining shift times
	 */
	private void updateView() {
		// Milliseconds from now until the chosen end, shown as a formatted duration after the
		// clock time.
		final long shiftLength = calendar.getTimeInMillis() - System.currentTimeMillis();
		DriverSession.State state = this.driverApp.getDriverSession().getState();
		// The work shift name is appended only when it is non-empty.
		String wsName = this.getString(R.string._work_shift) + ((state.workShift.name.length() == 0) ? "" : (": " + state.workShift.name));
		this.workShiftText.setText(wsName);
		String shiftTimeDisplay = this.getString(R.string._time_ends) + ": ";
		shiftTimeDisplay += padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(calendar.get(Calendar.MINUTE));
		shiftTimeDisplay += " " + this.getString(R.string._time_in) + " " + TimeFormat.formatDuration((int) (shiftLength / 1000));
		this.dateDisplayText.setText(shiftTimeDisplay);

		Vehicle vehicle = this.vehicleAdapter.findById(selectedVehicleId);
		if (vehicle != null) {
			this.pickedVehicleText.setText("#" + vehicle.number + ", " + vehicle.name);
			// A red background marks a vehicle that has a current driver, and green marks one that
			// has none.
			this.pickedVehicleText.setBackgroundResource((vehicle.currentDriver != null) ? R.drawable.vehicleinfo_listitem_red_bg : R.drawable.vehicleinfo_listitem_green_bg);
		}
		// Despite its name, this holds startAllowedAt; it stays 0 without a work shift, which
		// makes pastWorkShift true.
		long workShiftEnd = 0;
		if (state.workShift != null) {
			workShiftEnd = state.workShift.startAllowedAt;
		}
		long now = DriverSession.serverTime();
		boolean pastWorkShift = now >= workShiftEnd;
		// Clearing first keeps at most one refresh queued, however often updateView runs.
		this.handler.removeCallbacks(this.refreshRunnable);
		if (pastWorkShift) {
			this.shiftLimitLayout.setVisibility(View.GONE);
		} else {
			this.handler.postDelayed(this.refreshRunnable, 20000); // update every 20 seconds
			// Seconds until a start is allowed, shown as a countdown; 5 minutes left gives 300.
			int duration = (int) (workShiftEnd - now) / 1000;

			shiftLimitTimeText.setText(TimeFormat.formatCountdown(duration));
			shiftLimitLayout.setVisibility(View.VISIBLE);
		}

		// OK is enabled only when the selected vehicle exists in the adapter and the start time
		// has been reached.
		boolean validData = ((vehicle != null) && pastWorkShift);

		this.okButton.setEnabled(validData);

	}

	private void updateVehicleList() {
		// In assign mode 1 the list is not filled and the loading layout is shown instead. In any
		// other mode the list comes from the session, and the empty-state layout appears when
		// there are zero vehicles.
		boolean vAssignOBU = this.driverApp.getDriverSession().getVehicleAssignMode() == 1;
		int nVehicles = 0;
		if (vAssignOBU == false) {
			ArrayList<Vehicle> vehicles = this.driverApp.getDriverSession().getVehicles();
			nVehicles = vehicles.size();
			Vehicle[] vehicleArray = new Vehicle[nVehicles];
			vehicles.toArray(vehicleArray);
			this.vehicleAdapter.setVehicles(vehicleArray);
		}
		this.findViewById(R.id.shift_setup_novehicles_layout).setVisibility((vAssignOBU == false && nVehicles == 0) ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.shift_setup_vehiclesload_layout).setVisibility(vAssignOBU ? View.VISIBLE : View.GONE);
		updateView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The handler is created with the activity on the main thread, so refreshRunnable runs on the
	 * UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			updateView();
		}
	};

}
