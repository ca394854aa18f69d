package app.dispatch3;

import com.cyridor.common.data.util.IntegerIntegerMap;

import json.JsonArray;
import json.JsonObject2;

import java.util.Iterator;

public class JobSnapshot
{
	public int		kindId;
	public int		stageId;
	public int		statusCode;
	public long		timeMillis;
	public int		extraCount	= 0;
	public int		extraFlags	= 0;
	public IntegerIntegerMap extraMap;

	public void fromJson(JsonArray a)
	{
		kindId = a.c(0);
		stageId = a.c(1);
		statusCode = a.c(2);
		// Seconds in JSON, stored as milliseconds.
		timeMillis = a.f(3) * 1000L;
		extraCount = a.k(4);
		extraFlags = a.k(5);
		// Keys must be decimal strings. A bad key stops the loop but keeps pairs already added.
		// Without extras, extraMap keeps its previous value.
		try {
			JsonObject2 extras = a.m(6);
			if (extras!=null){
				extraMap = new IntegerIntegerMap();
			    Iterator<String> it = extras.k();
			    while(it.hasNext()){
			    	String key = it.next();
			    	extraMap.put(Integer.parseInt(key), extras.d(key));
			    }
			}
		}catch (Exception e){}
	}
}
