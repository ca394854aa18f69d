/*
 * Lets the driver pick a destination zone by typing its number on a number pad, tapping a zone in
 * the list, or opening a places search from the list header. Each change to the typed text filters
 * the list and enables OK only for 0 or a number the zone tracker finds. A chosen zone is returned
 * as the "zoneid" extra, along with any "userdata" string the launching intent carried. A places
 * search result is passed straight back with the same userdata added. The typed text survives
 * recreation through the saved instance state.
 */
package com.cyridor.dispatch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.assignment.GeoZone;
import app.dispatch.ui.NumberPad;

import java.util.ArrayList;

public class DestinationSelectActivity extends DriverAppActivity {
	ArrayAdapter<ZoneItem> zoneAdapter;
	ListView zoneListView;
	NumberPad numberPad = new NumberPad();
	ArrayList<GeoZone> zones = new ArrayList<GeoZone>();
	Button okButton;
	Toast toast = null;
	private DriverApp driverApp;

	/**
	 * The label reads "id, name". The id-and-name constructor leaves zone null and builds the "no
	 * zone" row, which the item click maps to zone id 0.
	 */
	private static class ZoneItem {
		private String label;
		private GeoZone zone = null;

		public ZoneItem(GeoZone z) {
			zone = z;
			label = Integer.toString(z.id) + ", " + z.name;
		}

		public ZoneItem(int id, String name) {
			label = Integer.toString(id) + ", " + name;
		}

		public GeoZone getZone() {
			return zone;
		}

		public String toString() {
			return label;
		}

	}

	private TextWatcher numberTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onNumberChanged(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Returns -1 for empty or non-numeric text: "12" gives 12, "" or "1a" gives -1.
	 */
	private int parseZoneId(String text) {
		int id = -1;
		try {
			id = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// do nothing
		}
		return id;
	}

	private void onNumberChanged(CharSequence s) {
		zoneAdapter.getFilter().filter(s);

		int id = parseZoneId(s.toString());
		GeoZone gz = driverApp.getZoneTracker().findZone(id);

		// 0 always enables OK as the "no zone" choice; any other number needs a zone the tracker
		// finds.
		okButton.setEnabled(id == 0 || gz != null);
	}

	private ZoneItem[] buildZoneItems() {
		// The zone tracker is given the zones list. The array puts the no-zone row first and then
		// every zone in list order, so it holds size plus one items.
		driverApp.getZoneTracker().loadZones(zones);

		ZoneItem[] zonelist = new ZoneItem[1 + zones.size()];
		zonelist[0] = new ZoneItem(0, driverApp.getResources().getString(R.string.No_Zone));
		int zi = 1;
		for (int i = 0; i < zones.size(); i++) {
			zonelist[zi++] = new ZoneItem(zones.get(i));
		}

		return zonelist;
	}

	private void returnZoneResult(int zoneid) {
		Intent data = new Intent();
		data.putExtra("zoneid", zoneid);
		// userdata is copied back so the caller can match the result to its request.
		copyUserData(data);
		// Restricts the result intent to this app's own package.
		data.setPackage( driverApp.getPackageName() );
		this.setResult(RESULT_OK, data);

		this.finish();
	}

	private void copyUserData(Intent intent) {
		String userData = this.getIntent().getStringExtra("userdata");
		if (userData != null) {
			intent.putExtra("userdata", userData);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 is the places search opened from the header; an OK result goes back to the
		// caller with userdata added, and a cancel keeps this screen open.
		case 1:
			if (resultCode == RESULT_OK) {
				this.copyUserData(data);
				this.setResult(RESULT_OK, data);
				this.finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_destination_select);

		setTitle(getResources().getString(R.string.destination));

		this.driverApp = (DriverApp) getApplicationContext();

		numberPad.bind(findViewById(R.id.act_destselect_numberpad), true);
		numberPad.addWatcher(numberTextWatcher);

		zoneAdapter = new ArrayAdapter<ZoneItem>(this, R.layout.activity_zone_select_item, buildZoneItems()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				int a = Color.parseColor("#FFFFFF");
				tv.setTextColor(a);
				float density = getResources().getDisplayMetrics().density;
				// Converts dp to pixels with rounding: at density 2.0, 8dp becomes (int)(16.5) =
				// 16px. Zones with a non-zero parentId are indented 16dp instead of 8dp.
				int pp = (int) (8 * density + 0.5f);
				int ld = (int) (16 * density + 0.5f);

				int l = zoneAdapter.getItem(position).getZone() != null && zoneAdapter.getItem(position).getZone().parentId != 0 ? ld : pp;
				tv.setPadding(l, pp, pp, pp);
				return view;
			}
		};

		zoneListView = (ListView) findViewById(R.id.act_destselect_lv);
		ViewGroup headerRow = (ViewGroup) getLayoutInflater().inflate(R.layout.destination_select_list_header, zoneListView, false);
		zoneListView.addHeaderView(headerRow);
		headerRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DestinationSelectActivity.this, DriverApp.resolveAlias(PlacesSearchActivity.class));
				startActivityForResult(i, 1);
			}
		});

		zoneListView.setAdapter(zoneAdapter);
		zoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long rowId) {

				// The header view takes list position 0, so the adapter index is one lower than
				// the clicked position.
				GeoZone ze = zoneAdapter.getItem(index - 1).getZone();
				returnZoneResult(ze != null ? ze.id : 0);
			}
		});

		okButton = (Button) findViewById(R.id.act_destselect_ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK can only be tapped while onNumberChanged has enabled it for the typed number.
				int zoneid = parseZoneId(numberPad.getValue());
				returnZoneResult(zoneid);
			}
		});

		// cancel button
		Button zoneCancelbutton = (Button) findViewById(R.id.act_destselect_cancel_btn);
		zoneCancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DestinationSelectActivity.this.finish();
			}
		});

		if (savedInstanceState != null) {
			// Restores the typed text saved in onSaveInstanceState.
			numberPad.setValue(savedInstanceState.getCharSequence("numbertext").toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		numberPad.removeWatcher(numberTextWatcher);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-applies the list filter and the OK state for the current text whenever the screen
		// returns.
		onNumberChanged(numberPad.getValue());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("numbertext", numberPad.getValue());
	}
}
