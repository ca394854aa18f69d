/*
 * Lets the user browse bus runs and view one run's timetable, using a stack of views where only
 * the top one is visible. The run list starts as the only entry. Clicking a run requests its
 * booking from the bus manager, loads a pause entry into the run view and pushes that view. Back
 * pops the top view while more than one remains; otherwise the activity handles Back normally.
 */
package com.cyridor.dispatch.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.FensaVexAdapter;
import app.dispatch3.VehicleStatus;
import fensavex.TripRecord;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.view.FensaVexView;
import com.cyridor.dispatch.view.SelectFensaVexView;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import java.util.ArrayList;

public class BusTimetableActivity extends DriverAppActivity {

	private DriverApp app;
	
	ArrayList<View> viewStack = new ArrayList<View>();
	
	SelectFensaVexView runList;
	FensaVexView runView;
	

	/**
	 * Never removes the last view, so the run list stays at the bottom of the stack; in that case
	 * it returns false so Back falls through.
	 */
	private boolean popView() {
		if (viewStack.size() > 1) {
			View victim = viewStack.remove(viewStack.size() - 1);
			victim.setVisibility(View.GONE);
			View showView = viewStack.get(viewStack.size() - 1);
			showView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	private void pushView(View view) {
		if (!viewStack.isEmpty()) {
			viewStack.get(viewStack.size() - 1).setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
		viewStack.add(view);
	}

	protected void showRunTimetable(TripRecord run) {
		if (run != null) {
			app.getBusManager().requestBooking(run.id);
			// Only the start is multiplied by 1000 while the span stays unscaled, e.g. firstTs 100
			// and lastTs 160 give 100000 and 60.
			VehicleStatus.PauseEntry pause = new VehicleStatus.PauseEntry(run.id, 1, run.firstTs * 1000l, run.lastTs - run.firstTs);
			runView.handleSelection(pause);
			pushView(runView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (DriverApp) this.getApplicationContext();
		setContentView(R.layout.activity_bus_timetable);
		runList = (SelectFensaVexView)findViewById(R.id.selectFensaVexView);
		runList.setTaskManager(app.getBusManager());
		
		runList.setOnRunClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FensaVexAdapter.FensaVexEntry se = runList.getRun(position);
				if (se != null && se.run != null) {
					showRunTimetable(se.run);
				}
			}
		});
		
		runView = (FensaVexView)findViewById(R.id.fensaVexView);
		runView.setup(this.app);
		runView.setFinishVisible(false);
		
		// Both views start hidden so that pushView alone decides which one shows.
		runList.setVisibility(View.GONE);
		runView.setVisibility(View.GONE);

		pushView(runList);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (popView()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
