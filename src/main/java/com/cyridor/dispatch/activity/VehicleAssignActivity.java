/*
 * Lists every driver entry from the trip provider's vehicle store as a candidate for the job whose
 * id arrives in the "jobid" extra. Each candidate carries the vehicle's stored position record and
 * its distance from the job's pickup. The adapter is filled once in onCreate. Tapping a row asks
 * the trip provider to assign the job to that row's vehicle, then closes the screen.
 */
package com.cyridor.dispatch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.adapter.VehicleAssignAdapter;
import app.dispatch3.PackedRecord;
import app.dispatch3.HailedJob;
import app.geo.GeoUtils;
import app.queue.IndexedSegmentStore;
import app.queue.VehicleDrivers;

import java.util.ArrayList;

public class VehicleAssignActivity extends DriverAppActivity {

	private DriverApp driverApp;
	private ListView listView = null;
	VehicleAssignAdapter assignAdapter = null;
	/**
	 * Set from the launching intent before populateVehicles runs, which looks the job up by it;
	 * the same id is passed to assignJob when a row is tapped.
	 */
	long jobId = 0;

	/**
	 * Builds one candidate per driver entry, in store order, and hands the whole list to the
	 * adapter in one call.
	 */
	private void populateVehicles() {
		VehicleDrivers drivers = driverApp.getTripProvider().getVehicleStore();
		HailedJob job = driverApp.getTripProvider().getJobStore().getById(jobId);
		IndexedSegmentStore store = driverApp.getTripProvider().getDriverStates();

		ArrayList<VehicleAssignAdapter.Candidate> candidates = new ArrayList<VehicleAssignAdapter.Candidate>();
		// Iterates over a copy of the drivers collection, so the loop works on a fixed set of
		// entries.
		ArrayList<VehicleDrivers.DriverEntry> entries = new ArrayList<VehicleDrivers.DriverEntry>(drivers.getDrivers());

		for (VehicleDrivers.DriverEntry entry : entries) {
			PackedRecord record = null;
			// A vehicle id of 0 skips the segment lookup, so that candidate gets no record and no
			// distance.
			if (entry.vehicle.vehicleId != 0) {
				record = store.getSegment(entry.vehicle.vehicleId);
			}
			VehicleAssignAdapter.Candidate c = new VehicleAssignAdapter.Candidate(entry.vehicle, entry.shift, record, entry.status);

			// distance from the job's pickup to the vehicle's position
			if ((record != null) && (job != null)) {
				// Computed as a double and narrowed to float; when the record or the job is
				// missing this line is skipped and distance keeps the value the Candidate
				// constructor gave it.
				c.distance = (float) GeoUtils.distanceMeters(job.route.from, record.position.toGeoPoint());
			}
			candidates.add(c);
		}

		this.assignAdapter.setCandidates(candidates);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.driverApp = (DriverApp) this.getApplicationContext();

		Bundle extras = getIntent().getExtras();

		jobId = extras.getLong("jobid");

		setContentView(R.layout.activity_vehicle_assign);

		assignAdapter = new VehicleAssignAdapter(this);

		listView = (ListView) findViewById(R.id.vehicleassign_listview);

		listView.setAdapter(assignAdapter);

		// Runs after jobId and the adapter are set, both of which it needs.
		populateVehicles();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// position indexes the candidate list last passed to setCandidates.
				VehicleAssignAdapter.Candidate c = assignAdapter.getCandidate(position);
				driverApp.getTripProvider().assignJob(jobId, c.vehicle.vehicleId);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
