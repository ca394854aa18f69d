/*
 * Zone history shapes: string-keyed integer counts per zone, slot id to label mappings, and a
 * timestamped response listing zone count changes.
 */
package com.cyridor.common.data.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZoneApiTypes
{
	/**
	 * A named HashMap subclass that maps string keys to integer counts.
	 */
	public static class SlotCounts extends HashMap<String, Integer>
	{
	}

	public static class ZoneHistoryCounts
	{
		public int zone_id;
		public SlotCounts counts = new SlotCounts();
	}

	public static class ZoneHistorySlotMapping
	{
		public int slot_id;
		public String label;
	}

	public static class ZoneHistoryInfo
	{
		public boolean enabled;
		/**
		 * Starts at 3600 with enabled false and an empty slot list.
		 */
		public int lookback = 3600;
		public List<ZoneHistorySlotMapping> slots = new ArrayList<>();
	}

	public static class ZoneHistoryResponse extends BaseTypes.TimestampedResponse
	{
		public List<ZoneHistoryCounts> changes = new ArrayList<>();
	}
}
