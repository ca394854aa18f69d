/*
 * Shows the outcome of a job booking from the intent extras "result" and "data". A result of 0
 * with data present shows an OK status. It then lists the estimated pickup time from the slot
 * object and the fare from the fare object. Any other result shows a failure with a message chosen
 * by getBookingErrorResource. A missing "result" defaults to 1, which is a failure, and its masked
 * value 0 maps to the unknown error.
 */
package com.cyridor.dispatch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.jobs.SessionManager;
import app.serialize.JsonMapper;
import app.throttle.TimeFormats;

import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import json.JsonException;
import json.JsonObject2;

public class CreateJobResultActivity extends DriverAppActivity {
	DriverApp app;
	Button okButton;

	/**
	 * Only the upper 16 bits of the status are compared, so the lower bits never affect the
	 * message. Values not listed here give the generic unknown-error string.
	 */
	int getBookingErrorResource(int field) {
		switch ((field & 0xFFFF0000)) {
		case 458752:
			return R.string._booking_error_noavailablevehicles;
		case 589824:
			return R.string._booking_error_outsideservicearea;
		case 393216:
			return R.string._booking_error_routetoolong;
		case 327680:
			return R.string._booking_error_longnotice;
		case 65536:
			return R.string._booking_error_incompletejob;
		case 262144:
			return R.string._booking_error_shortnotice;
		case 251658240:
			return R.string._booking_error_invalid_pickup;
		case 524288:
			return R.string._booking_error_outsideoperatinghours;
		default:
			return R.string._booking_error_unknown;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (DriverApp) getApplicationContext();

		setContentView(R.layout.activity_create_job_result);

		okButton = (Button) findViewById(R.id.act_cjr_ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String status = "";
		String result = "";

		int statusField = getIntent().getIntExtra("result", 1);
		String data = getIntent().getStringExtra("data");

		if (statusField == 0 && data != null) {
			status = getString(R.string.Status) + " " + "OK";

			try {
				// On a JsonException the status still reads OK and any lines built before the
				// failure are kept.
				JsonObject2 json = new JsonObject2(data);

				JsonObject2 jslot = json.optObject("slot");
				JsonObject2 jfare = json.optObject("fare");

				if (jslot != null) {
					long pickupTime = jslot.getLong("ewhen");
					// Seconds until pickup: "ewhen" and server time are both milliseconds, so a
					// pickup 300000 ms ahead gives 300.
					int duration = (int) ((pickupTime - SessionManager.serverTimeMillis()) / 1000);
					result += getString(R.string.Estimated_pickup) + ": " + TimeFormats.formatTimestamp(pickupTime) + "\n";
					result += getString(R.string.in_about) + ": " + TimeFormats.formatCompactDuration(duration) + "\n";
				}

				if (jfare != null) {
					FareQuote fareQuote = JsonMapper.fromJsonNode(jfare, FareQuote.class);
					boolean fixed = fareQuote.type == 1;

					String fixedLabel = getString(fixed ? R.string.flat_rate : R.string.taxameter);
					// A flat rate prints the price exactly, and any other type gets a "~" prefix
					// marking it approximate, such as "EUR ~12.5".
					result += fixedLabel + ": " + fareQuote.currency + (fixed ? " " : " ~") + fareQuote.price;
				}
			} catch (JsonException e) {
				e.printStackTrace();
			}
		} else {
			status = getString(R.string.Failed);
			result = getString(getBookingErrorResource(statusField));
		}

		TextView resultTextView = (TextView) findViewById(R.id.act_cjr_result_tv);
		TextView statusTextView = (TextView) findViewById(R.id.act_cjr_status_tv);

		statusTextView.setText(status);
		resultTextView.setText(result);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
