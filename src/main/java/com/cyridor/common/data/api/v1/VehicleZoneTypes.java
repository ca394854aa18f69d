/*
 * Wire types for a zone's vehicle queue, with short JSON keys mapped to readable field names
 * through @JsonProperty. A delta request names a zone and a timestamp. The response lists vehicles
 * in the queue and off it, and integers under "lft".
 */
package com.cyridor.common.data.api.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyridor.common.data.api.v2.BaseTypes;

import java.util.ArrayList;

public class VehicleZoneTypes
{

	public static class VehicleZoneData
	{
		@JsonProperty("vid")
		public int vehicleId;

		@JsonProperty("wi")
		public int waitInfo;

		@JsonProperty("ws")
		public int waitSince;

		@JsonProperty("vs")
		public int vehicleState;
	}

	public static class ZoneQueueDeltaRequest extends BaseTypes.TimestampedResponse
	{
		public long ts;

		@JsonProperty("zid")
		public int zoneId;
	}

	public static class ZoneQueueDeltaResponse extends BaseTypes.TimestampedResponse
	{

		@JsonProperty("zid")
		public int zoneId;

		/**
		 * All three lists start empty rather than null; "lft" holds plain integers, not
		 * VehicleZoneData records.
		 */
		@JsonProperty("inq")
		public ArrayList<VehicleZoneData> inQueue = new ArrayList<VehicleZoneData>();

		@JsonProperty("oq")
		public ArrayList<VehicleZoneData> offQueue = new ArrayList<VehicleZoneData>();

		@JsonProperty("lft")
		public ArrayList<Integer> left = new ArrayList<Integer>();

	}
}
