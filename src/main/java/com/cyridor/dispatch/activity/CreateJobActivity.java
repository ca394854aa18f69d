/*
 * Lets a driver create a hailed job that starts at the device's last known location. The
 * destination is a zone or a custom address from DestinationSelectActivity, and the trip duration
 * and passenger count come from dialogs. On submit, JobCreator reverse-geocodes the pickup point,
 * builds a HailedJob with route, client and fare extras, and sends it through the job controller.
 * The estimated duration and the chosen duration are kept in two fields. Location updates refresh
 * the estimate only while the driver has not overridden it. When the company config enables the
 * fast busy flow, destination selection opens at once and the job is submitted as soon as it
 * returns.
 */
package com.cyridor.dispatch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.assignment.GeoZone;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.dispatch3.MicroPoint;
import app.dispatch3.RouteLeg;
import app.dispatch3.UserIdentity;
import app.geo.LabeledPoint;
import app.geo.LocationSource;
import app.geo.TripMath;
import app.serialize.JsonMapper;
import app.throttle.TimeFormats;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResult;

import json.JsonException;
import json.JsonObject2;

import geocode.GeocodeCallback;

public class CreateJobActivity extends DriverAppActivity implements LocationSource.UpdateListener {
	private DriverApp app;

	// UI
	View toLayout;
	Button zoneButton;
	Button durationButton;
	Button passengerCountButton;
	Button okButton;
	EditText passengerName;
	EditText passengerPhone;
	View passengerDetails;
	/**
	 * Read once in onCreate from driver settings; it controls both the visibility of the name and
	 * phone fields and whether createJob reads them.
	 */
	boolean showPassengerDetails;

	// Data
	int selectedZoneId = -1; // zone id, negative when a custom address is chosen
	int selectedDestinationDuration = 0;
	/**
	 * Trip duration in seconds, 30 minutes by default; the OK button is enabled only while it is
	 * positive.
	 */
	int duration = 30 * 60;
	/**
	 * Minutes, not seconds: the duration dialog's listener multiplies the chosen entry by 60.
	 */
	int[] durationOptions;
	int passengerCount = 1;
	/**
	 * Set only when the destination result carries a negative zone id and its address JSON parses.
	 */
	LabeledPoint customAddress = null;
	/**
	 * Route leg from the places search result; when present, its distance and route points replace
	 * the straight-line estimate in createJob.
	 */
	RouteLeg job = null;

	DismissCancelListener dismissCancelListener = new DismissCancelListener();

	/**
	 * Zone takes priority over custom address for the destination label. With neither, an id of -1
	 * shows the "select destination" prompt and any other id shows "no zone".
	 */
	private void updateLabels() {

		GeoZone zone = app.getZoneTracker().getZoneById(this.selectedZoneId);

		if (zone != null){
			zoneButton.setText(Integer.toString(zone.id) + ", " + zone.name);
		} else if(customAddress != null){
			zoneButton.setText(customAddress.label);
		} else{
			zoneButton.setText(this.selectedZoneId == -1 ? R.string.Select_destination : R.string.No_Zone);
		}

		if (this.duration > 0) {
			durationButton.setText(TimeFormats.formatDurationText(this.duration));
		} else {
			durationButton.setText(R.string.estimate_duration);
		}

		passengerCountButton.setText(Integer.toString(this.passengerCount));

		okButton.setEnabled(this.duration > 0);
	}

	/**
	 * Despite the name, returns an estimated trip time from the current fix to the selected
	 * destination, which callers store as a duration in seconds. It returns 0 when there is no fix
	 * or no destination, and callers read 0 as "no estimate".
	 */
	int getPickupDistance() {
		Location lastLocation = app.getLocationSource().getLastLocation();

		GeoPoint geopoint = null;
		MicroPoint to = null;
		GeoZone zone = app.getZoneTracker().getZoneById(this.selectedZoneId);

		if (lastLocation != null) {
			geopoint = new GeoPoint(lastLocation.getLongitude(), lastLocation.getLatitude());

			if (zone != null) {
				to = zone.getCenter();
			} else if (this.customAddress != null) {
				to = this.customAddress.point;
			} else{
				return 0;
			}

			float distance = (float) TripMath.greatCircleDistance(geopoint, to.toGeoPoint());

			int duration = (int) TripMath.routeSpeedFactor(distance);

			// Nonzero estimates are raised to a floor of 300, so an estimate of 120 becomes 300
			// while 0 stays 0.
			if (duration != 0 && duration < 300) {
				duration = 300;
			}

			return duration;
		} else {
			return 0;
		}
	}

	/**
	 * Inner class, so it reads the activity's fields (duration, passenger inputs, destination) at
	 * the moment createJob runs, not when submit was pressed.
	 */
	public class JobCreator {

		public JobCreator() {

		}

		public void createFromCurrentLocation() {
			UserIdentity ui = DriverApp.getInstance().getSessionManager().getUserIdentity();

			if (ui == null)
				return;

			Location location = app.getLocationSource().getLastLocation();

			final GeoPoint p = new GeoPoint(location.getLongitude(), location.getLatitude());

			GeoZone zone = app.getZoneTracker().getZoneAt(new MicroPoint(p));

			// Used as the pickup text when reverse geocoding is skipped, fails or finds nothing,
			// for example "12, Airport" inside a zone or the "hailed" string outside any zone.
			String fallbackAddress = zone != null ? zone.id + ", " + zone.name : app.getResources().getString(R.string.hailed);

			if (p.hasCoordinates()) {
				// Asynchronous: createJob runs later from one of the callbacks, so the activity
				// stays open until a result or error arrives.
				DriverApp.getMapsService().reverseGeocode(p.lat, p.lon, DriverApp.createMapsProxyMeta("job-creator-from", ui.userId),
						new GeocodeCallback() {

							@Override
							public void onResult(MapsServiceResponse results) {

								String address = null;
								// Only the first result's formatted address is used.
								if(results.results.size() > 0){
									MapsServiceResult r = results.results.get(0);
									address = r.formatted_address;
									createJob(p, address);
								} else {
									createJob(p, fallbackAddress);
								}
							}

							@Override
							public void onError(int httpStatusCode, int returnStatusCode, String errorMsg) {
								createJob(p, fallbackAddress);
							}
						});
			} else {
				createJob(p, fallbackAddress);
			}
		}

		void createJob(GeoPoint gp, String _address) {
			try{
			HailedJob job = new HailedJob(-1L, 0, CreateJobActivity.this.duration, gp);

			// The typed name is used only when passenger details are shown and the field is
			// non-empty; otherwise the "unknown" string is used.
			job.client.name = CreateJobActivity.this.showPassengerDetails && CreateJobActivity.this.passengerName.length() > 0 ? CreateJobActivity.this.passengerName.getText().toString() : CreateJobActivity.this.app.getResources().getString(R.string.unknown);

			if(CreateJobActivity.this.showPassengerDetails && CreateJobActivity.this.passengerPhone.length() > 0)
				job.client.phone = CreateJobActivity.this.passengerPhone.getText().toString();
			job.route.from = gp;
			job.route.fromText = _address;
			job.route.distance = 0;
			job.route.duration = CreateJobActivity.this.duration;

			GeoZone zone = CreateJobActivity.this.app.getZoneTracker().getZoneById(CreateJobActivity.this.selectedZoneId);

			// With no destination, the route gets an empty GeoPoint, an "unknown" label and zero
			// distance.
			if (zone == null && CreateJobActivity.this.customAddress == null) {
				job.route.toText = getResources().getString(R.string.unknown);
				job.route.to = new GeoPoint();
				job.route.distance = 0;

			} else {
				MicroPoint toPoint = null;

				if (zone != null) {
					job.route.toText = zone.id + ", " + zone.name;
					toPoint = zone.getCenter();
				} else {
					job.route.toText = CreateJobActivity.this.customAddress.label;
					toPoint = CreateJobActivity.this.customAddress.point;
				}
				job.route.to = toPoint.toGeoPoint();

				// Straight-line distance between pickup and destination, scaled by
				// routeDistanceFactor to approximate road distance.
				float distance = (float) TripMath.greatCircleDistance(gp, job.route.to);

				job.route.distance = TripMath.routeDistanceFactor(distance);
			}

			// Overrides the estimate computed just above whenever a route leg came back with a
			// custom address.
			if (CreateJobActivity.this.job != null) {
				job.route.distance = CreateJobActivity.this.job.distance;
				job.route.routePoints = CreateJobActivity.this.job.routePoints;
			}

			JsonObject2 extra = new JsonObject2();
			extra.putInt("passengers", CreateJobActivity.this.passengerCount);

			FareQuote quote = new FareQuote();
			// The result screen labels type 1 as flat rate, so this quote is treated as a
			// taxameter fare.
			quote.type = 0;
			extra.put("fare", JsonMapper.toJsonNode(quote));

			job.getExtra().merge(extra);

			CreateJobActivity.this.app.getJobController().sendJob(job, null);

			// Reached only if building the extras raised no JsonException; on that exception the
			// activity stays open.
			setResult(RESULT_OK);
			finish();
			}catch(JsonException e){
				e.printStackTrace();
			}

			// Runs on both paths and undoes the setClickable(false) done in submitJob.
			CreateJobActivity.this.okButton.setClickable(true);
		}
	}
	JobCreator jobCreator = new JobCreator();

	public void submitJob() {
		// Blocks repeated taps while the asynchronous geocode and send are in flight.
		okButton.setClickable(false);
		app.switchToCurrentJob();
		this.jobCreator.createFromCurrentLocation();
	}

	public void setDuration(int d) {
		this.duration = d;
		updateLabels();
	}

	@Override
	public void onProviderStatusChanged() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the destination picker started from the zone button or from onCreate.
		switch (requestCode) {
		case 1:
			boolean use_fast_busy_flow = app.getSessionManager().getCompanyConfig().features.zone.use_fast_busy_flow;
			if (resultCode == RESULT_OK) {

				selectedZoneId = data.getIntExtra("zoneid", -1);

				// A negative zone id means the picker returned a custom address as JSON instead of
				// a zone.
				if (selectedZoneId < 0) {

					try {
						this.customAddress = new LabeledPoint();
						PlacesSearchActivity.GeocodeResult gr = CommonJSONMapper.get().readValue(data.getStringExtra("address_json"), PlacesSearchActivity.GeocodeResult.class);
						this.customAddress.label = gr.point.label;
						this.customAddress.point = gr.point.point;
						this.job = gr.route;

						if (this.job != null) {
							this.selectedDestinationDuration = this.job.duration;
						} else {
							this.selectedDestinationDuration = this.getPickupDistance();
						}
					} catch (Exception e) {
						// A parse failure leaves no custom address, so the destination falls back
						// to the "no zone" label while the id stays negative.
						this.customAddress = null;
						e.printStackTrace();
					}
				} else { // sets initial duration for Zone ETAs
					this.selectedDestinationDuration = getPickupDistance();
					this.job = null;
				}

				// A zero estimate keeps the previous duration. For example, with no location fix
				// the default 1800 seconds stays.
				this.duration = this.selectedDestinationDuration == 0 ? this.duration : this.selectedDestinationDuration;

				// In the fast busy flow the job is sent right after the destination is chosen,
				// using the estimated duration.
				if (use_fast_busy_flow) {
					submitJob();
				}

				updateLabels();
			}

			// Outside the OK branch, so in the fast busy flow a cancelled destination pick also
			// closes this activity.
			if (use_fast_busy_flow) {
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (DriverApp) getApplicationContext();

		showPassengerDetails = app.getSessionManager().getDriverSettings().passengerDetailsEnabled;

		setContentView(R.layout.activity_create_job);

		toLayout = findViewById(R.id.to_layout);

		zoneButton = (Button) findViewById(R.id.act_createjob_zone_btn);
		zoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateJobActivity.this, DriverApp.resolveAlias(DestinationSelectActivity.class));
				startActivityForResult(intent, 1);
			}
		});

		passengerDetails = findViewById(R.id.passenger_details);
		passengerDetails.setVisibility(showPassengerDetails ? View.VISIBLE : View.GONE);
		passengerName = (EditText) findViewById(R.id.passenger_name);
		passengerPhone = (EditText) findViewById(R.id.passenger_phone);

		durationButton = (Button) findViewById(R.id.act_createjob_duration_btn);
		durationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});

		passengerCountButton = (Button) findViewById(R.id.act_createjob_passengercount_btn);
		passengerCountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});

		findViewById(R.id.act_createjob_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton = (Button) findViewById(R.id.act_createjob_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitJob();
			}
		});

		app.getLocationSource().addListener(this);

		// Keys must match those written in onSaveInstanceState; the custom address and route leg
		// are not part of the saved state.
		if (savedInstanceState != null) {
			selectedZoneId = savedInstanceState.getInt("mSelectedZoneId");
			selectedDestinationDuration = savedInstanceState.getInt("mSelectedDestinationDuration");

			duration = savedInstanceState.getInt("mDuration");

			passengerCount = savedInstanceState.getInt("mPassengerCount");
		}

		boolean use_fast_busy_flow = app.getSessionManager().getCompanyConfig().features.zone.use_fast_busy_flow;
		// Skips the form and opens destination selection straight away; onActivityResult then
		// submits and finishes.
		if (use_fast_busy_flow) {
			Intent zoneIntent = new Intent(this, DriverApp.resolveAlias(DestinationSelectActivity.class));
			startActivityForResult(zoneIntent, 1);
		}

		updateLabels();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Resources res = getResources();
		Dialog dialog = null;

		switch (id) {
		case 0: {
			// A known estimate is offered as the first option, in minutes, ahead of the fixed
			// list. For example, 900 seconds becomes 15.
			if (this.selectedDestinationDuration != 0) {
				int[] d = res.getIntArray(R.array.busy_duration);
				this.durationOptions = new int[d.length + 1];

				durationOptions[0] = this.selectedDestinationDuration / 60;

				for (int i = 0; i < d.length; i++) {
					durationOptions[i + 1] = d[i];
				}
			} else {
				this.durationOptions = res.getIntArray(R.array.busy_duration);
			}

			String[] items = TimeFormats.formatDurations(this.durationOptions, 60);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Estimated_duration);

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int val) {
					setDuration(durationOptions[val] * 60);
				}
			});
			builder.setCancelable(true);
			dialog = builder.create();

			// Both listeners remove dialog 0 so the next showDialog(0) rebuilds it with the
			// current estimate instead of reusing a cached list.
			dialog.setOnCancelListener(this.dismissCancelListener);
			dialog.setOnDismissListener(this.dismissCancelListener);
		}
			break;
		case 1: {
			final CharSequence[] items = { "1", "2", "3", "4", "5", "6", "7", "8" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Passengers);

			// Dialog 1 is never removed, so the platform reuses it; the items are fixed, so that
			// is fine.
			final int[] counts = { 1, 2, 3, 4, 5, 6, 7, 8 };

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int val) {
					passengerCount = counts[val];
					updateLabels();
				}
			});
			builder.setCancelable(true);
			dialog = builder.create();
		}
			break;
		}

		return dialog;
	}

	@Override
	public void onDestroy() {
		// Pairs with addListener in onCreate, so the gateway client stops calling back into
		// a destroyed activity.
		app.getLocationSource().removeListener(this);

		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Equality means the driver still uses the estimate. Once they pick another value from the
		// dialog, location updates stop changing it. Initially 0 differs from 1800, so tracking
		// starts only after a destination yields a nonzero estimate.
		if (this.selectedDestinationDuration == this.duration) {
			this.selectedDestinationDuration = getPickupDistance();
			this.duration = this.selectedDestinationDuration == 0 ? this.duration : this.selectedDestinationDuration;

			updateLabels();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys are read back in onCreate when the activity is recreated.
		outState.putInt("mSelectedZoneId", selectedZoneId);
		outState.putInt("mSelectedDestinationDuration", selectedDestinationDuration);
		outState.putInt("mDuration", duration);
		outState.putInt("mPassengerCount", passengerCount);
	}

	/**
	 * Registered on the duration dialog only, so closing it in any way discards it.
	 */
	class DismissCancelListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			CreateJobActivity.this.removeDialog(0);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			CreateJobActivity.this.removeDialog(0);
		}
	}
}
