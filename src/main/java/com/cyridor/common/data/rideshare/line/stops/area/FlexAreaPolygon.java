package com.cyridor.common.data.rideshare.line.stops.area;

import ui.DatePickerFragment;

public class FlexAreaPolygon extends FlexArea
{
	public DatePickerFragment		boundary;
}
