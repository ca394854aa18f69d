/*
 * Shows the panel for a stop the vehicle is away at. handleSelection takes a stop entry, shows
 * when that stop ends, and returns true only for the stop with index 1. The host given to setHost
 * supplies the job controller, which the finish button uses to set the state of the first queued
 * entry. The remaining callbacks do nothing.
 */
package com.cyridor.dispatch.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyridor.dispatch.R;

import app.throttle.TimeFormats;

import app.dispatch.ui.ActivityHost;
import app.dispatch.ui.LocationDelegate;

import app.dispatch3.VehicleStatus;

public class AwayView extends FrameLayout implements LocationDelegate {

	ActivityHost presenter;
	
	public AwayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AwayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		inflate(context, R.layout.view_task_away, this);
		if (isInEditMode())
			return;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setHost(ActivityHost presenter) {

		this.presenter = presenter;
		
		((Button) findViewById(R.id.finished_button)).setOnClickListener(new OnClickListener()
		{ 

			@Override
			public void onClick(View v) {
				// The queue is read fresh on each click, so the button acts on whatever entry is
				// first at that moment, and an empty queue does nothing.
				VehicleStatus vs = AwayView.this.presenter.getDriverApp().getJobController().getJobQueue();
				if (!vs.entries.isEmpty() && vs.entries.get(0).type == 2)
				{
					// The type check just above makes this cast hold, and the stop's id is passed
					// with state code 2.
					VehicleStatus.StopEntry se = (VehicleStatus.StopEntry) vs.entries.get(0);
					AwayView.this.presenter.getDriverApp().getJobController().setStopState(se.stopId, 2);
				}
			}
		});
	}

	@Override
	public void onLocationChanged(Location loc) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean handleSelection(VehicleStatus.ScheduleEntry entry) {
		// The host must pass a stop entry here, because any other ScheduleEntry subtype makes this
		// cast throw ClassCastException.
		VehicleStatus.StopEntry se = (VehicleStatus.StopEntry) entry;
		
		// timeMillis is in milliseconds and duration is scaled by 1000 to match, so timeMillis
		// 1,000,000 with duration 300 gives 1,300,000.
		long ending = se.timeMillis + se.duration*1000;
		((TextView) findViewById(R.id.away_return_time_text)).setText(TimeFormats.formatTimestamp(ending));
		// The return time text is set for every stop, but only index 1 makes the result true.
		return se.index == 1;
	}
	
	@Override
	public Dialog createDialog(int id) {
		return null;
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
