/*
 * Lets the user pick a run from a list and returns it to the caller as JSON in the run extra with
 * RESULT_OK. A list click stores the entry, and refreshSelection shows it in the item view and
 * updates OK. A selection change reported by the list clears the choice. OK appears only for an
 * entry whose run has a totalCount above zero, and cancel just finishes.
 */
package com.cyridor.dispatch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.FensaVexAdapter;
import fensavex.TripRecord;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.view.FensaVexItemView;
import com.cyridor.dispatch.view.SelectFensaVexView;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import json.JsonException;

public class FensaVexStartActivity extends DriverAppActivity {

	private DriverApp app;
	
	SelectFensaVexView runList;
	FensaVexItemView runItem;
	
	FensaVexAdapter.FensaVexEntry selectedRun;
	
	private void returnRun(TripRecord run) {
		if (run != null) {
			try {
				Intent data = new Intent();
				data.putExtra("run", run.toJson().toString());
				setResult(RESULT_OK, data);
				finish();
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void refreshSelection() {
		// Bind is skipped on null, so the item view keeps its last content, but it is hidden below
		// anyway.
		if (selectedRun != null) {
			runItem.bind(selectedRun);
		}
		// INVISIBLE keeps the view's layout space, so the screen does not shift as selections come
		// and go.
		runItem.setVisibility(selectedRun != null ? View.VISIBLE : View.INVISIBLE);
		updateOkButton();
	}

	public void updateOkButton() {
		boolean visible = (selectedRun != null) && (selectedRun.run != null) && (selectedRun.run.totalCount > 0);
		findViewById(R.id.ok).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (DriverApp) this.getApplicationContext();
		setContentView(R.layout.activity_bus_run_start);
		runList = (SelectFensaVexView)findViewById(R.id.selectFensaVexView);
		runList.setTaskManager(app.getBusManager());
		runList.setVisibility(View.VISIBLE);
		
		runItem = (FensaVexItemView)findViewById(R.id.fensaVexItemView);
		runItem.setVisibility(View.INVISIBLE);
		
		runList.setOnRunClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRun = runList.getRun(position);
				refreshSelection();
			}
		});
		
		runList.setListener(new SelectFensaVexView.Listener() {
			@Override
			public void onSelectionChanged() {
				selectedRun = null;
				refreshSelection();
			}
		});
		
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedRun != null) {
					returnRun(selectedRun.run);
				}
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		runList.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-syncs the item view and OK button with the stored selection each time the screen
		// returns.
		refreshSelection();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
