/*
 * Stop whose location is a FlexArea, with its own set of allowed actions.
 */
package com.cyridor.common.data.rideshare.line.stops;

import com.cyridor.common.data.rideshare.line.stops.area.FlexArea;

import java.util.HashSet;

public class AreaFlexStop extends LineStop
{
	public HashSet<Actions>	actions	= new HashSet<>();
	public FlexArea		area;

}
