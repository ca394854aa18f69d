/*
 * Supplies localized duration unit words by reading string resources from the Resources given at
 * construction: short and long hour, minute and second forms, plus an as-soon-as-possible label.
 */
package app.dispatch.ui;

import android.content.res.Resources;

import app.throttle.TimeFormats;

import com.cyridor.dispatch.R;

public class ResourceTimeFormatter implements TimeFormats.DurationTextProvider
{
	Resources resources;
	
	public ResourceTimeFormatter(Resources resources)
	{
		this.resources=resources;
	}
	
	@Override
	public String getText(TimeFormats.DurationTextProvider.DurationUnit unit)
	{
		// Each enum value maps to one string resource; a null unit would throw from the switch.
		switch (unit)
		{
			case hour_short:
				return resources.getString(R.string.time_hour_short);
			case hour_long:
				return resources.getString(R.string.time_hour_long);
			case hours_long:
				return resources.getString(R.string.time_hours_long);
				
			case minute_short:
				return resources.getString(R.string.time_minute_short);
			case minute_long:
				return resources.getString(R.string.time_minute_long);
			case minutes_long:
				return resources.getString(R.string.time_minutes_long);
				
			case second_short:
				return resources.getString(R.string.time_second_short);
			case second_long:
				return resources.getString(R.string.time_second_long);
			case seconds_long:
				return resources.getString(R.string.time_seconds_long);
				
			case asap:
				return resources.getString(R.string.time_ASAP);
		}
		
		// Units without a case here yield an empty string rather than an error.
		return "";
	}
}
