/*
 * Builds a dispatch job from a form and posts it. Pickup and drop-off come back from place-search
 * screens under request codes 1 and 2. Each change starts a directions request, and only the
 * newest answer fills the shared job's route. refreshView then redraws the route text, the OK
 * button state and the date row from that job. collectFormData copies the inputs into the job
 * before posting and before saving instance state, and onCreate restores the job from that saved
 * JSON. The activity is the post callback, so success or error opens the result screen.
 */
package com.cyridor.dispatch.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.jobs.CompanyStateManager;
import app.geo.LabeledPoint;
import app.geo.TripMath;
import app.geo.UnitFormatter;
import app.throttle.TimeFormats;
import app.directions2.DirectionsRequest;
import app.callback.ResultCallback;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import dispatch.DispatchApi;

import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.Calendar;

public class CreateDispatchJobActivity extends DriverAppActivity implements ResultCallback
{
	private DriverApp app;

	private DispatchApi dispatchService;
	DirectionsRequest jobClient;

	/**
	 * Corners of the search box set in onCreate, built with longitude first and latitude second as
	 * GeoPoint takes them.
	 */
	GeoPoint searchMin;
	GeoPoint searchMax;

	HailedJob job;
	
	ProgressDialog progressDialog = null;

	Spinner yearSpinner;
	Spinner monthSpinner;
	Spinner daySpinner;
	Spinner hourSpinner;
	Spinner minuteSpinner;
	Spinner passengersSpinner;
	Spinner bagsSpinner;
	Button fromButton;
	Button toButton;
	EditText infoEditText;
	EditText passengerEditText;
	EditText phoneEditText;
	RadioButton whenNowRadio;
	RadioButton whenLaterRadio;
	RadioGroup whenRadioGroup;
	TextView routeTextView;

	Button okButton;

	View dateLayout;

	CompanyStateManager.CompanyInfo lastLocation;
	/**
	 * Set in onCreate to now plus 30 minutes; its year is the base that the year spinner positions
	 * are counted from.
	 */
	Calendar calendar;

	/**
	 * Raised before each directions request and sent as its ref, so answers can be matched to the
	 * newest request.
	 */
	int requestCounter = 0;

	/**
	 * Clears the field only after dismissing a dialog that is showing.
	 */
	private void dismissProgress()
	{
		Dialog dialog = progressDialog;
		if (dialog != null && dialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void refreshView()
	{

		// Only the pickup needs coordinates to submit; the destination may stay unset.
		okButton.setEnabled(job.route.from.hasCoordinates());

		// A distance of 0 marks "no route": cleared, failed or missing an endpoint.
		if (job.route.distance!=0) {
			routeTextView.setText(TimeFormats.formatHoursMinutesShort(job.route.duration) + ", " + UnitFormatter
					.formatDistance(job.route.distance));
		}
		else
		{
			routeTextView.setText("-");
		}
		// A scheduledTime of 0 means "now", and the date pickers are hidden.
		dateLayout.setVisibility(job.scheduledTime == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Needs both endpoints. Otherwise it resets the route at once, with no request. The
	 * pre-increment tags each request with a new number: if requests 1 and 2 are in flight, a late
	 * answer for 1 is dropped.
	 */
	private void requestQuote()
	{
		if (job.route.from.hasCoordinates() && job.route.to.hasCoordinates())
		{
			jobClient.requestDirections(job.route.from, job.route.to, quoteCallback, ++requestCounter);
		}
		else
		{
			job.route.distance = 0;
			job.route.duration = 0;
			job.route.routePoints.clear();
			refreshView();
		}
	}

	/**
	 * Entries run from min to max as text, and defaultValue is a position, not a value. Month
	 * 1..12 takes the 0-based Calendar.MONTH directly, and passengers 1..8 takes numPassengers-1.
	 */
	private void populateSpinner(int min, int max, int defaultValue, Spinner spinner)
	{
		ArrayList<String> years = new ArrayList<String>();
		for (int i = min; i <= max; i++) {
			years.add(Integer.toString(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, years);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(defaultValue);
	}

	// Only the answer to the latest directions request is applied
	private ResultCallback quoteCallback = new ResultCallback() {

		@Override
		public void onSuccess(String type, Object ref, JsonObject2 data) {
			// A stale answer is ignored, so a slow reply to an older request cannot overwrite the
			// route for newer endpoints.
			int cnt = (Integer)ref;
			if (cnt == requestCounter) {
				try
				{
					// A route that fails to parse is reset to the same empty state as "no route".
					jobClient.parseRoute(data,job.route);
				}
				catch (Exception ex)
				{
					job.route.distance = 0;
					job.route.duration = 0;
					job.route.routePoints.clear();
				}
				refreshView();

			}
		}

		@Override
		public int mapError(String type, Object ref, int errorCode) {
			int cnt = (Integer)ref;
			if (cnt == requestCounter) {
				job.route.distance = 0;
				job.route.duration = 0;
				job.route.routePoints.clear();
				refreshView();
			}
			// The error code is passed back unchanged, even for stale requests.
			return errorCode;
		}
	};

	/**
	 * Overwrites the job's text fields. The time is rebuilt from the spinners only when "later" is
	 * chosen, meaning scheduledTime is non-zero.
	 */
	public void collectFormData()
	{
		job.getExtra().info = infoEditText.getText().toString();
		job.client.name = passengerEditText.getText().toString();
		job.client.phone = phoneEditText.getText().toString();

		if (job.scheduledTime != 0)
			job.scheduledTime = buildScheduledTime();

		try {
			JsonObject2 counts = new JsonObject2();
			// Passenger spinner starts at 1, so the count is position+1; the bag spinner starts at
			// 0, so position equals count.
			counts.put("passengers", this.passengersSpinner.getSelectedItemPosition() + 1);
			counts.put("bags", this.bagsSpinner.getSelectedItemPosition());
			job.getExtra().merge(counts);
		}
		catch (JsonException e)
		{
			// On a JSON error the counts are not merged, but the text fields above are already
			// written.
			e.printStackTrace();
		}

	}

	/**
	 * Starting from epoch 0 leaves seconds and milliseconds at zero. Fields are set in the default
	 * time zone. The year is the base year plus position 0 or 1. A lenient Calendar rolls over
	 * impossible dates, so day 31 in April gives 1 May.
	 */
	long buildScheduledTime()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(0);
		c.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearSpinner.getSelectedItemPosition());
		c.set(Calendar.MONTH, monthSpinner.getSelectedItemPosition());
		c.set(Calendar.DAY_OF_MONTH, daySpinner.getSelectedItemPosition() + 1);
		c.set(Calendar.HOUR_OF_DAY, hourSpinner.getSelectedItemPosition());
		c.set(Calendar.MINUTE, minuteSpinner.getSelectedItemPosition());
		return c.getTimeInMillis();
	}

	/**
	 * The progress dialog is closed by onSuccess or mapError on this activity, which receive the
	 * post result.
	 */
	public void submitJob()
	{
		collectFormData();
		dispatchService.postJob(job, this);
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.Submitting_ppp), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CreateDispatchJobActivity activity = this;
		
		this.app = (DriverApp) getApplicationContext();

		// The job comes back from its JSON under "job". A parse failure leaves job null, so the
		// empty job below is used.
		if (savedInstanceState != null)
		{
			try {
				JsonObject2 jo = new JsonObject2(savedInstanceState.getString("job"));
				job = new HailedJob(jo);
			}
			catch (JsonException e)
			{
				e.printStackTrace();
			}
		}

		if (job == null) {
			job = HailedJob.createEmpty();
			// A fresh list, so later clear() calls on routePoints have a list to work on.
			job.route.routePoints = new ArrayList<>();
		}

		dispatchService = new DispatchApi(app.getErrorToaster());
		jobClient = new DirectionsRequest("https://live.example", app.getErrorToaster());

		lastLocation = app.getTripProvider().getCompanyInfo();

		String jsonpos = getIntent().getStringExtra("jsonpos");
		if (jsonpos != null) {
			// Search bounds: the given radius (in metres) around the position
			try {
				GeoPoint p = new GeoPoint(new JsonObject2(jsonpos));
				// Metres per degree of latitude and of longitude at p. The radius divided by each
				// gives the degree offsets. For example, 50000 m over about 111000 m per degree of
				// latitude gives roughly 0.45°.
				double latUnit = TripMath.haversineDistance(p, new GeoPoint(p.lon, p.lat + 1));
				double lonUnit = TripMath.haversineDistance(p, new GeoPoint(p.lon + 1, p.lat));
				// 50000 metres when the intent has no radius.
				double maxdistance = getIntent().getDoubleExtra("radius", 50000);
				double dlon = maxdistance / lonUnit;
				double dlat = maxdistance / latUnit;
				searchMin = new GeoPoint(p.lon - dlon, p.lat - dlat);
				searchMax = new GeoPoint(p.lon + dlon, p.lat + dlat);
			} catch (JsonException e) {
				e.printStackTrace();
			}

		} else if (lastLocation != null && lastLocation.minPoint != null && lastLocation.maxPoint != null) {
			// Search bounds: the company area widened by half its size on each side
			double dx = 0.5 * (lastLocation.maxPoint.lon - lastLocation.minPoint.lon);
			// Example: an area 2° wide gives dx = 1°, so the box becomes 4° wide, centred on the
			// same spot.
			double dy = 0.5 * (lastLocation.maxPoint.lat - lastLocation.minPoint.lat);
			searchMin = new GeoPoint(lastLocation.minPoint.lon - dx, lastLocation.minPoint.lat - dy);
			searchMax = new GeoPoint(lastLocation.maxPoint.lon + dx, lastLocation.maxPoint.lat + dy);
		}

		setContentView(R.layout.activity_create_dispatch_job);

		findViewById(R.id.act_createjob_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		fromButton = (Button) findViewById(R.id.act_cj_from_btn);
		fromButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Code 1 means pickup and 2 means destination; onActivityResult branches on these.
				Intent intent = new Intent((Context) activity, PlacesSearchActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		toButton = (Button) findViewById(R.id.act_cj_to_btn);
		toButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent((Context) activity, PlacesSearchActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		infoEditText = (EditText) findViewById(R.id.act_cj_info_et);
		infoEditText.setText(job.getExtra().info);

		passengerEditText = (EditText) findViewById(R.id.act_cj_passenger_et);
		passengerEditText.setText(job.client.name);

		phoneEditText = (EditText) findViewById(R.id.act_cj_phone_et);
		phoneEditText.setText(job.client.phone);

		whenNowRadio = (RadioButton) findViewById(R.id.act_cj_when_now_radio);
		whenLaterRadio = (RadioButton) findViewById(R.id.act_cj_when_later_radio);
		whenRadioGroup = (RadioGroup) findViewById(R.id.act_cj_when_rg);

		calendar = Calendar.getInstance();
		// 3600000 / 2 = 1800000 ms, so the default pickup time is half an hour ahead.
		calendar.setTimeInMillis(System.currentTimeMillis() + 3600000 / 2);

		yearSpinner = (Spinner) findViewById(R.id.act_cj_year_spinner);
		// Only the current and next year can be chosen, relative to calendar's year.
		populateSpinner(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 1, 0, yearSpinner);
		monthSpinner = (Spinner) findViewById(R.id.act_cj_month_spinner);
		populateSpinner(1, 12, calendar.get(Calendar.MONTH), monthSpinner);
		daySpinner = (Spinner) findViewById(R.id.act_cj_day_spinner);
		populateSpinner(1, 31, calendar.get(Calendar.DAY_OF_MONTH) - 1, daySpinner);
		hourSpinner = (Spinner) findViewById(R.id.act_cj_hour_spinner);
		populateSpinner(0, 23, calendar.get(Calendar.HOUR_OF_DAY), hourSpinner);
		minuteSpinner = (Spinner) findViewById(R.id.act_cj_minute_spinner);
		populateSpinner(0, 59, calendar.get(Calendar.MINUTE), minuteSpinner);

		JsonObject2 ex = job.getExtra().getObject();

		// When the extra data lacks a count, 1 passenger and 0 bags are the defaults.
		int numPassengers = ex.optInt("passengers",1);
		int numBags = ex.optInt("bags",0);

		passengersSpinner = (Spinner) findViewById(R.id.act_cj_passengers_spinner);
		populateSpinner(1,8,numPassengers-1,passengersSpinner);

		bagsSpinner = (Spinner) findViewById(R.id.act_cj_bags_spinner);
		populateSpinner(0,6,numBags,bagsSpinner);

		dateLayout = findViewById(R.id.act_cj_date_layout);

		// The "when" choice is set before the listener is attached, so restoring a saved job does
		// not trigger it and overwrite scheduledTime.
		whenRadioGroup.check(job.scheduledTime!=0 ? R.id.act_cj_when_later_radio : R.id.act_cj_when_now_radio);

		if (job.scheduledTime!=0)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(job.scheduledTime);
			showScheduledTime(cal);
		}

		whenRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (whenRadioGroup.getCheckedRadioButtonId() == R.id.act_cj_when_now_radio) {
					job.scheduledTime = 0;
				} else {
					// Any non-zero value marks "later"; the real time is built from the spinners
					// in collectFormData.
					job.scheduledTime = System.currentTimeMillis() + 3600000 / 2;
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis() + 3600000 / 2);
					showScheduledTime(cal);
				}
				refreshView();
			}
		});

		okButton = (Button) findViewById(R.id.act_createjob_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitJob();

			}
		});

		routeTextView = (TextView) findViewById(R.id.act_cj_route_tv);

		// Runs only after routeTextView is found, since refreshView writes to it.
		refreshView();

	}

	/**
	 * Inverse of buildScheduledTime. The year position is the offset from calendar's year, and day
	 * and month are shifted to 0-based positions.
	 */
	void showScheduledTime(Calendar c)
	{
		yearSpinner.setSelection(c.get(Calendar.YEAR) - calendar.get(Calendar.YEAR));
		monthSpinner.setSelection(c.get(Calendar.MONTH));
		daySpinner.setSelection(c.get(Calendar.DAY_OF_MONTH) - 1);
		hourSpinner.setSelection(c.get(Calendar.HOUR_OF_DAY));
		minuteSpinner.setSelection(c.get(Calendar.MINUTE));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Both branches read GeocodeResult JSON from "address_json". If parsing fails, the endpoint
	 * stays unchanged, but requestQuote still runs. The final refreshView also runs for cancelled
	 * results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK) {
				try {
					String json = intent.getStringExtra("address_json");
					PlacesSearchActivity.GeocodeResult gr = CommonJSONMapper.get().readValue(json, PlacesSearchActivity.GeocodeResult.class);
					LabeledPoint ap = gr.point;

					GeoPoint position = ap.point.toGeoPoint();

					fromButton.setText(ap.label);
					job.route.fromText = ap.label;
					job.route.from = position;
				} catch (Exception e) {
					e.printStackTrace();
				}
				requestQuote();
			}
		}
		else if (requestCode == 2)
		{
			if (resultCode == RESULT_OK) {
				try {
					String json = intent.getStringExtra("address_json");
					PlacesSearchActivity.GeocodeResult gr = CommonJSONMapper.get().readValue(json, PlacesSearchActivity.GeocodeResult.class);
					LabeledPoint ap = gr.point;

					GeoPoint position = ap.point.toGeoPoint();

					toButton.setText(ap.label);

					job.route.toText = ap.label;
					job.route.to = position;

				} catch (Exception e) {
					e.printStackTrace();
				}
				requestQuote();
			}
		}

		refreshView();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		try {
			// Form values go into the job first, so typed text and spinner choices survive the
			// activity being recreated.
			collectFormData();
			outState.putString("job", job.toJson().toString());
		}
		catch (JsonException e) {
			e.printStackTrace();
		}


	}

	/**
	 * A failed post shows the result screen with the error code but keeps this activity, so the
	 * form stays open to retry.
	 */
	@Override
	public int mapError(String type, Object ref, int errorCode) {
		dismissProgress();
		Intent intent = new Intent(this, DriverApp.resolveAlias(CreateJobResultActivity.class));
		intent.putExtra("result",errorCode);
		startActivity(intent);
		return errorCode;
	}

	/**
	 * A successful post passes result 0 and the response JSON on, then closes the form.
	 */
	@Override
	public void onSuccess(String type, Object ref, JsonObject2 data) {
		dismissProgress();
		Intent intent = new Intent(this, DriverApp.resolveAlias(CreateJobResultActivity.class));
		intent.putExtra("result",0);
		intent.putExtra("data",data.toString());
		startActivity(intent);
		finish();
	}
}
