/*
 * Schedules popup warnings before a shift reaches its end time, and at that time either a final
 * message or a forced shift end. scheduleAlerts cancels what was queued, computes the time left
 * from the server clock, and posts one runnable per configured alert offset plus one at the end,
 * recording each in scheduled so that cancelScheduled can remove them. New end times arrive
 * through onShiftChanged and onHoursOfServiceNotice, while session loss and duty status changes
 * cancel the queued alerts. Nothing is scheduled until setShiftRules has supplied rules.
 */
package app.jobs;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cyridor.common.data.workshift.hoursofservice.HoursOfServiceNotice;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.BasicMessagePopupActivity;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.shift.data.ShiftRules;

import app.dispatch3.Shift;
import app.throttle.TimeFormats;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays popups for shift time warnings.
 *
 */
public class ShiftDurationAlerts implements JobController.StateListener, SessionManager.SessionListener {

	private DriverApp app;
	private ShiftRules shiftRules;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built this object.
	 */
	private Handler handler;
	public long shiftEnd = 0;
	private long startSeconds, endSeconds;
	private int minutesLeft;
	private List<Runnable> scheduled = new ArrayList<Runnable>();

	public ShiftDurationAlerts(DriverApp app) {
		this.app = app;
		this.handler = new Handler();
	}

	private void showMessage(String s) {
		Intent i = new Intent(app.getApplicationContext(), DriverApp.resolveAlias(BasicMessagePopupActivity.class));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
		i.putExtra("msgtext", s);
		app.startActivity(i);
	}

	/**
	 * offset is subtracted from the time left, and the difference becomes the delay in seconds.
	 * Example: 1845 left and offset 600 give d = 1245 and a post after 1,245,000 ms. An offset
	 * larger than the time left is skipped, and so is a warning due in 30 or fewer seconds.
	 */
	private void scheduleWarning(final int offset) {
		if (minutesLeft - offset < 0) {
			return;
		}
		Runnable r = new Runnable() {

			@Override
			public void run() {
				showMessage(
						app.getString(R.string.Your_shift_will_end_in) + " " + ((offset < 60) ? TimeFormats.formatCompactDuration((int) offset) : TimeFormats.formatHoursMinutesShort((int) offset)));
			}
		};

		int d = minutesLeft - offset;
		if (d > 30) {
			handler.postDelayed(r, d * 1000L);
			scheduled.add(r);
		}
	}

	final Runnable endShiftTask = new Runnable() {

		@Override
		public void run() {
			try {
				JobController ts = app.getJobController();

				// If the vehicle status is not 2, the shift ends at once. If the status is 2 and
				// jobs are pending, the check repeats every 15 s. If the status is 2 with no
				// pending jobs, nothing happens. Any exception ends the attempt without a retry.
				if (ts.getVehicleStatus() != 2) {
					showMessage(app.getString(R.string.Your_shift_has_ended_because_it_reached_its_maximum_duration_of)
							+ " "
							+ (minutesLeft < 60 ? TimeFormats.formatCompactDuration((int) minutesLeft) : TimeFormats.formatHoursMinutesShort((int) minutesLeft)));

					app.getJobController().reset();
				}
				else if (ts.getPendingJobCount() != 0) {
					handler.postDelayed(ShiftDurationAlerts.this.endShiftTask, 15000);
				}
			}
			catch (Exception e) {
			}
		}
	};

	/**
	 * Cancels the runnables tracked in scheduled and any pending endShiftTask.
	 */
	public void cancelScheduled() {
		for (Runnable r : scheduled) {
			handler.removeCallbacks(r);
		}
		scheduled.clear();
		handler.removeCallbacks(endShiftTask);
	}

	public void onHoursOfServiceNotice(HoursOfServiceNotice notice) {
		// A latest end of Long.MAX_VALUE is taken as no end; 0 makes scheduleAlerts cancel and
		// schedule nothing.
		long ss = notice.latest_end == Long.MAX_VALUE ? 0 : notice.latest_end;
		// Integer division makes this ignore end times that moved by less than 50,000 ms. Example:
		// 1,000,000 stored and 1,040,000 received give 4, so nothing is rescheduled.
		if (Math.abs(ss - this.shiftEnd) / 10000 < 5) {
			return;
		}
		else {
			this.shiftEnd = ss;
			this.scheduleAlerts();
		}
	}

	public void onShiftChanged(Shift shift) {
		if (shift != null) {
			this.shiftEnd = shift.lastEnd;
		}
		else {
			this.shiftEnd = 0;
		}
		this.scheduleAlerts();
	}

	public void setShiftRules(ShiftRules rules) {
		this.shiftRules = rules;
	}

	public void scheduleAlerts() {
		// Cancels first in every case, so when rules are missing or the end time is 0, nothing is
		// left scheduled.
		this.cancelScheduled();

		if (this.shiftRules != null) {
			if (this.shiftEnd > 0) {
				Log.i("ShiftMgr", "remainingTime: " + (this.shiftEnd - SessionManager.serverTimeMillis()) / 1000 + " s");
			}
			else {
				return;
			}

			startSeconds = SessionManager.serverTimeMillis() / 1000;
			endSeconds = this.shiftEnd / 1000;

			// seconds until the shift end, plus a 45 s margin
			minutesLeft = (int) ((endSeconds + (45)) - startSeconds);

			if (this.shiftRules.max_dur_alert1 > 0) {
				this.scheduleWarning(this.shiftRules.max_dur_alert1);
			}
			if (this.shiftRules.max_dur_alert2 > 0) {
				this.scheduleWarning(this.shiftRules.max_dur_alert2);
			}
			if (this.shiftRules.max_dur_alert3 > 0) {
				this.scheduleWarning(this.shiftRules.max_dur_alert3);
			}

			Runnable r;
			this.handler.postDelayed(r = new Runnable() {

				@Override
				public void run() {
					// The end_shift_after_max_dur rule decides between ending the shift through
					// endShiftTask and only showing a message.
					if (shiftRules.end_shift_after_max_dur) {
						handler.post(endShiftTask);
					}
					else {
						showMessage(app.getString(R.string.Your_shift_has_reached_its_maximum_duration_of) + " "
								+ (minutesLeft < 60 ? TimeFormats.formatCompactDuration((int) minutesLeft) : TimeFormats.formatHoursMinutesShort((int) minutesLeft)));
					}
				}
			}, minutesLeft * 1000);
			scheduled.add(r);
		}
	}

	private int lastDutyStatus;

	@Override
	public void onStateChanged(int status, Object info) {
		int dutyStatus = this.app.getJobController().getDriverStatus();
		// Status 1 never cancels and is not recorded, so a switch to 1 and back to the earlier
		// status cancels nothing.
		if (this.lastDutyStatus != dutyStatus && dutyStatus != 1) {
			cancelScheduled(); // cancel scheduled alerts only on status change
			this.lastDutyStatus = dutyStatus;
		}
	}

	@Override
	public void onEvent(int status, Object info) {
		if (!this.app.getSessionManager().hasSession()) {
			cancelScheduled();
		}
	}
}
