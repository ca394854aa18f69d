/*
 * Shows two lists of stop entries, an in list and an out list, each in its own section that is
 * hidden when the list is empty. setStops joins each list into one line per entry from the name
 * and phone fields of its JSON objects, adding the phone only when contact info is requested.
 */
package com.cyridor.dispatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyridor.dispatch.R;

import json.JsonObject2;

import java.util.List;

public class StopChangeView extends FrameLayout
{
	public StopChangeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public StopChangeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context)
	{
		inflate(context, R.layout.view_stop_change, this);
		inLayout = findViewById(R.id.in_layout);
		outLayout = findViewById(R.id.out_layout);
		inStopsText = (TextView)findViewById(R.id.stop_in_tv);
		outStopsText = (TextView)findViewById(R.id.stop_out_tv);
	}

	TextView inStopsText;
	TextView outStopsText;
	
	View inLayout, outLayout;
	
	/**
	 * Both lists must be non-null, and each call sets both sections.
	 */
	public void setStops(List<JsonObject2> inStops, List<JsonObject2> outStops, boolean bShowContactInfo)
	{		
		// An empty list keeps its old text, but its section is hidden below, so that text is not
		// shown.
		if (inStops.isEmpty() == false) {
			inStopsText.setText(joinNames(inStops, bShowContactInfo));
		}
		
		if (outStops.isEmpty() == false) {
			outStopsText.setText(joinNames(outStops, bShowContactInfo)); 
		}
		
		// figure out the visibility
		inLayout.setVisibility(inStops.isEmpty() ? GONE : VISIBLE);
		outLayout.setVisibility(outStops.isEmpty() ? GONE : VISIBLE);
	}

	private String joinNames(List<JsonObject2> stops, boolean bShowContactInfo) {
		StringBuilder sb = new StringBuilder();
		
		int l = stops.size();
		for (int i = 0; i < l; ++i) {
			JsonObject2 o = stops.get(i);
			if (i != 0) {
				sb.append('\n');
			}
			sb.append(o.getString("name"));
			
			String phone = o.getString("phone");
			// The phone is appended after a comma only when contact info is requested and the
			// phone is non-empty, and entries are separated by newlines without a trailing one.
			if (bShowContactInfo && phone.isEmpty() == false) {
				sb.append(", ");
				sb.append(phone);
			}
		}
		return sb.toString();
	}
}
