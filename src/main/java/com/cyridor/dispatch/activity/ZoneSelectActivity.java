/*
 * Lets the driver pick a destination zone either by tapping a list row or by typing its number on
 * a number pad and pressing OK. The choice is stored in the zone tracker and the screen closes
 * with RESULT_OK. Each pad edit filters the list and enables OK only for 0 or a zone number the
 * tracker can find. Rows for zones the tracker reports out of range are greyed and refuse
 * selection with a toast, and OK does the same for such a zone. The typed text survives recreation
 * through the saved instance state.
 */
package com.cyridor.dispatch.activity;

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

public class ZoneSelectActivity extends DriverAppActivity {

	private DriverApp driverApp;

	ArrayAdapter<ZoneItem> zoneAdapter;
	ListView listView;
	Button okButton;
	NumberPad numberPad = new NumberPad();
	/**
	 * Filled by the zone tracker in buildZoneItems, and the adapter's items are built from it
	 * once.
	 */
	ArrayList<GeoZone> zones = new ArrayList<GeoZone>();

	private TextWatcher numberPadWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int before, int start, int count) {
			filterZones(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * The adapter filter matches the typed text against each row's label, which starts with the
	 * zone number. Example: typing 12 can leave both "12, …" and "120, …" rows, while OK is
	 * enabled only if the tracker finds zone 12.
	 */
	private void filterZones(CharSequence s) {
		this.zoneAdapter.getFilter().filter(s);
		// Text that is not an integer gives -1; 0, the no-zone row's id, enables OK whatever
		// findZone returns.
		int zoneId = this.parseZoneNumber(s.toString());

		GeoZone z = this.driverApp.getZoneTracker().findZone(zoneId);

		this.okButton.setEnabled(zoneId == 0 || (z != null));
	}

	/**
	 * Returns -1 for any text Integer.parseInt rejects, including numbers outside int range.
	 */
	private int parseZoneNumber(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {

		}
		return -1;
	}

	/**
	 * A list row wrapping a zone, or no zone for the first row; toString supplies the label the
	 * adapter displays and filters on.
	 */
	private static class ZoneItem {
		private GeoZone zone = null;
		private String label;

		/**
		 * Used only for the no-zone row, so zone stays null and the id lives only in the label.
		 */
		public ZoneItem(int id, String name) {
			this.label = Integer.toString(id) + ", " + name;
		}

		public GeoZone getZone() {
			return this.zone;
		}

		@Override
		public String toString() {
			return label;
		}

		public ZoneItem(GeoZone zone) {
			this.zone = zone;
			this.label = Integer.toString(zone.id) + ", " + zone.name;
		}
	}

	/**
	 * Reloads zones from the tracker and returns one more item than there are zones, with the
	 * no-zone row at index 0. Example: 3 zones give 4 items, with zone i at index i + 1.
	 */
	private ZoneItem[] buildZoneItems() {
		driverApp.getZoneTracker().loadZones(zones);
		ZoneItem items[] = new ZoneItem[zones.size() + 1];
		items[0] = new ZoneItem(0, driverApp.getResources().getString(R.string.No_Zone));
		for (int i = 0; i < zones.size(); i++) {
			items[i + 1] = new ZoneItem(zones.get(i));
		}
		return items;
	}

	private void selectZone(int zoneId) {
		driverApp.getZoneTracker().setDestinationZone(zoneId, 2);

		setResult(RESULT_OK);
		finish();
	}

	Toast toast = null;

	/**
	 * Cancels any toast still showing, so repeated taps replace the message instead of queueing
	 * it.
	 */
	public void showToast(String str) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		toast = Toast.makeText(this.driverApp, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zone_select);

		setTitle(getResources().getString(R.string.destination));

		driverApp = (DriverApp) getApplicationContext();

		numberPad.bind(findViewById(R.id.act_zoneselect_numberpad), true);
		numberPad.addWatcher(this.numberPadWatcher);

		zoneAdapter = new ArrayAdapter<ZoneItem>(this, R.layout.activity_zone_select_item, buildZoneItems()) {
			// Rows without a zone, such as the no-zone row, are always selectable; zone rows are
			// selectable only while the tracker reports them in range.
			public boolean isSelectable(int position) {
				if (ZoneSelectActivity.this.zoneAdapter.getItem(position).getZone() != null) {
					return ZoneSelectActivity.this.driverApp.getZoneTracker().isInRange(ZoneSelectActivity.this.zoneAdapter.getItem(position).getZone());
				}
				return true;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				// Only colours the text; the click handlers repeat the range check themselves.
				v.setTextColor(Color.parseColor(isSelectable(position) ? "#FFFFFF" : "#888888"));

				// get an estimate for the pixel size of padding 8dp
				float pixPerDp = getResources().getDisplayMetrics().density;
				// Rounds dp to pixels. Example: at density 2.0, 8 dp gives 16.5, which truncates
				// to 16 px.
				int padding = (int) (8.0f * pixPerDp + 0.5f);

				// Top-level zones (parentId 0) and the no-zone row get 8 dp of left padding, while
				// child zones get 16 dp, which indents them under their parents.
				v.setPadding((ZoneSelectActivity.this.zoneAdapter.getItem(position).getZone() == null || ZoneSelectActivity.this.zoneAdapter.getItem(position).getZone().parentId == 0) ? padding : (int) (16.0f
					* pixPerDp + 0.5f), padding, padding, padding);
				return v;
			}
		};
		listView = (ListView) findViewById(R.id.act_zonedest_lv);
		listView.setAdapter(zoneAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// getItem reads the adapter's current, possibly filtered, items, so position maps
				// to the row actually tapped.
				GeoZone zone = ZoneSelectActivity.this.zoneAdapter.getItem(position).getZone();
				if ((zone != null) && !ZoneSelectActivity.this.driverApp.getZoneTracker().isInRange(zone)) {
					ZoneSelectActivity.this.showToast(driverApp.getString(R.string.Zone_is_too_far_away));
					return;
				}
				// The no-zone row selects id 0.
				ZoneSelectActivity.this.selectZone(((zone != null) ? zone.id : 0));
			}
		});

		this.okButton = (Button) findViewById(R.id.act_zonedest_ok_btn);
		this.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the typed number rather than the list, so OK can pick a zone even while
				// several rows remain visible.
				String number = ZoneSelectActivity.this.numberPad.getValue();
				int zoneId = ZoneSelectActivity.this.parseZoneNumber(number);
				GeoZone zone = ZoneSelectActivity.this.driverApp.getZoneTracker().findZone(zoneId);
				if ((zone != null) && !ZoneSelectActivity.this.driverApp.getZoneTracker().isInRange(zone)) {
					ZoneSelectActivity.this.showToast(driverApp.getString(R.string.Zone_is_too_far_away));
					return;
				}
				selectZone(zoneId);
			}
		});

		findViewById(R.id.act_zonedest_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoneSelectActivity.this.finish();
			}
		});

		// check if we are restoring from a saved state
		if (savedInstanceState != null) {
			// Restores the number saved in onSaveInstanceState.
			String val = savedInstanceState.getCharSequence("numbertext").toString();
			numberPad.setValue(val);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the watcher so pad edits stop calling filterZones.
		numberPad.removeWatcher(this.numberPadWatcher);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the filter and the OK state for the current pad text whenever the screen
		// returns, including after a restore.
		filterZones(numberPad.getValue());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("numbertext", numberPad.getValue());
	}

}
