/*
 * Fills a job snapshot from a positional JSON array: indexes 0 to 3 are required, 4 and 5 are
 * optional counters, and 6 is an optional object of numeric string keys mapped to ints.
 */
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
		kindId = a.getInt(0);
		stageId = a.getInt(1);
		statusCode = a.getInt(2);
		// Index 3 holds seconds, e.g. 1700 becomes 1700000 ms.
		timeMillis = a.getLong(3) * 1000L;
		extraCount = a.optInt(4);
		extraFlags = a.optInt(5);
		// Failures are swallowed: a bad key partway through leaves extraMap partly filled, and an
		// absent object leaves the earlier map.
		try {
			JsonObject2 extras = a.optObject(6);
			if (extras!=null){
				extraMap = new IntegerIntegerMap();
			    Iterator<String> it = extras.keys();
			    while(it.hasNext()){
			    	String key = it.next();
			    	extraMap.put(Integer.parseInt(key), extras.getInt(key));
			    }
			}
		}catch (Exception e){}
	}
}
