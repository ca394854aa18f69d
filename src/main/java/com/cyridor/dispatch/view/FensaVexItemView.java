/*
 * Renders one row of the run list from a FensaVexAdapter entry. init inflates the row once and
 * caches its text and indicator views, and bind refills those cached views on each call so the row
 * can be reused for another entry.
 */
package com.cyridor.dispatch.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyridor.dispatch.R;

import app.adapter.FensaVexAdapter;

public class FensaVexItemView extends FrameLayout {

	public FensaVexItemView(Context context) {
		super(context);
		init(context);
	}

	public FensaVexItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public FensaVexItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		inflate(context, R.layout.item_bus_run, this);
		timeText = (TextView) findViewById(R.id.item_fensavex_time);
		maxText = (TextView) findViewById(R.id.item_fensavex_max_tv);
		totalText = (TextView) findViewById(R.id.item_fensavex_total_tv);
		activeIndicator = findViewById(R.id.item_fensavex_active);
		inactiveIndicator = findViewById(R.id.item_fensavex_inactive);
	}
	
	public void bind(FensaVexAdapter.FensaVexEntry run) {
		timeText.setText(run.label);

		// A run counts as running only when the entry has a record with a positive totalCount, so
		// a null record or a count of 0 leaves it false.
		boolean running = false;
		if (run.run != null) {
			int totalCount = run.run.totalCount;
			if (totalCount > 0) {
				totalText.setText(Integer.toString(totalCount));
				maxText.setText(Integer.toString(run.run.maxCount));
				setBackgroundResource(R.drawable.vehicleinfo_listitem_green_bg);
				running = true;
			}
		}
		
		// Green and red are the only two backgrounds, chosen by the same flag that drives the
		// indicators.
		if (!running) {
			setBackgroundResource(R.drawable.vehicleinfo_listitem_red_bg);
		}
		
		// Both indicators follow one flag, so exactly one of them is visible after every bind and
		// the row's layout does not shift.
		activeIndicator.setVisibility(running ? VISIBLE : INVISIBLE);
		inactiveIndicator.setVisibility(running ? INVISIBLE : VISIBLE);
	}
	
	private TextView timeText, maxText, totalText;
	View activeIndicator, inactiveIndicator;

}
