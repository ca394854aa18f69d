/*
 * Holds one booking read from JSON: its run, the from and to stops of its trip, the client contact
 * and free-form data. The no-arg constructor builds every nested object first, because readJson
 * fills run, stops and client in place. readJson then copies the keyed values over the defaults.
 * The state field is never read from JSON and keeps its value.
 */
package fensavex;

import app.dispatch3.Job;
import json.JsonObject2;

public class Booking {
	public long id;
	public int cid;
	public int hcnt;
	public int status;
	public Run run;
	public Itinerary stops;
	public Job.JobContact client;
	public JsonObject2 data;
	public int state;

	public Booking() {
		cid = 0;
		hcnt = 1;
		status = 1;
		run = new Run();
		stops = new Itinerary();
		client = new Job.JobContact();
		data = new JsonObject2();
		state = 0;
	}

	public void readJson(JsonObject2 j) {
		id = j.getLong("id");
		cid = j.getInt("cid");
		hcnt = j.getInt("hcnt");
		status = j.getInt("status");
		run.readJson(j.getObject("run"));
		stops.readJson(j.getObject("stops"));
		client.readJson(j.getObject("client"));
		// Replaces the default empty object with the one from the JSON, unlike the nested objects
		// above, which are filled in place.
		data = j.getObject("data");
	}

	public Booking(JsonObject2 j) {
		// Must come first, so the nested objects exist before readJson writes into them.
		this();
		readJson(j);
	}

	/**
	 * The run the booking belongs to, read from the keys "lid" and "si".
	 */
	public static class Run {
		public int id;
		public int lineId;
		public int date;
		public int stopIndex;

		public Run() {
			id = 0;
			lineId = 0;
			date = 0;
			stopIndex = 0;
		}

		public void readJson(JsonObject2 j) {
			id = j.getInt("id");
			lineId = j.getInt("lid");
			date = j.getInt("date");
			stopIndex = j.getInt("si");
		}
	}

	/**
	 * One end of the trip: a node, its stop index and a departure timestamp.
	 */
	public static class Endpoint {
		public int nodeId;
		public int stopIndex;
		public int departureTs;

		public Endpoint() {
			nodeId = 0;
			stopIndex = 0;
			departureTs = 0;
		}

		public void readJson(JsonObject2 j) {
			nodeId = j.getInt("nid");
			stopIndex = j.getInt("si");
			departureTs = j.getInt("dts");
		}
	}

	public static class Itinerary {
		public Endpoint from;
		public Endpoint to;

		public Itinerary() {
			from = new Endpoint();
			to = new Endpoint();
		}

		public void readJson(JsonObject2 j) {
			from.readJson(j.getObject("from"));
			to.readJson(j.getObject("to"));
		}
	}
}
