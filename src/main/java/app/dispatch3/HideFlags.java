/*
 * Display-hiding switches read from integer JSON flags, where any nonzero value means true.
 */
package app.dispatch3;

import json.JsonObject2;

public class HideFlags
{
	public boolean	hideFrom		= false;
	public boolean	hideFromZone	= false;
	public boolean	hideTo		= false;
	public boolean	hideToZone	= false;
	public boolean	hidePassenger		= false;
	public boolean	hideExtraInfo		= false;
	public boolean	hideFare		= false;
	public boolean	hideJobinfoOnTimeout = false;
	public boolean	hideTags			= false;
	public boolean	hideAsapInfo			= false;
	public boolean	hideCreationTime	= false;

	public void fromJson(JsonObject2 j)
	{
		// hide_from and hide_to default to their current value, so a missing key keeps the earlier
		// setting; each other key resets to a fixed default.
		hideFrom =  j.optInt("hide_from", hideFrom?1:0)!=0;
		hideTo = j.optInt("hide_to", hideTo?1:0)!=0;
		hideFromZone =  j.optInt("hide_from_zone", 0)!=0;
		hideToZone =  j.optInt("hide_to_zone", 0)!=0;
		hidePassenger =  j.optInt("hide_passenger", 0)!=0;
		hideExtraInfo =  j.optInt("hide_extra_info", 0)!=0;
		// A missing hide_fare key gives true, unlike the field's false initializer.
		hideFare =  j.optInt("hide_fare", 1)!=0;
		hideJobinfoOnTimeout =  j.optInt("hide_jobinfo_on_timeout", 0)!=0;
		hideTags =  j.optInt("hide_tags", 0)!=0;
		hideAsapInfo =  j.optInt("hide_asap_info", 0)!=0;
		hideCreationTime =  j.optInt("hide_creation_time", 0)!=0;
	}

}
