package com.cyridor.common.data.rideshare.line.stops.area;

import com.cyridor.driver.app.fragment.DatePickerFragment;

public class FlexAreaPolygon extends FlexArea
{
	public DatePickerFragment		boundary;
}
