/*
 * A job created on the spot rather than booked. The main constructor starts it in state 2 with no
 * scheduled time, filedTime set to now, an "unknown" client, and a route from the given point with
 * the given duration. It adds route and extras to the Job base, reads them from JSON after the
 * base fields, and requires a route in isComplete. copyForReset and mergeFrom share nested objects
 * with their source rather than copying them.
 */
package app.dispatch3;

import json.JsonObject2;
import java.util.ArrayList;

public class HailedJob extends Job {

	public RouteLeg route = null;
	protected JobExtras extra = null;
	
	public static HailedJob createEmpty() {
		
		HailedJob result = new HailedJob();

		result.client = new JobContact();
		result.extra = new JobExtras();
		result.assignment = new Assignment();

		return result;
	}
	
	/**
	 * Keeps only jobId, companyId, scheduledTime and filedTime from rhs. Every nested part ends up
	 * null: assignment because the copy constructor never takes it, and the rest because they are
	 * cleared here.
	 */
	public static HailedJob copyForReset(HailedJob rhs) {
		
		HailedJob result = new HailedJob(rhs);

		result.state = null;
		result.stopTimes = null;
		result.client = null;
		result.extra = null;
		result.route = null;

		return result;
	}

	public HailedJob(long jobId, int companyId, int duration, GeoPoint from) {
		
		this.jobId = jobId;
		this.companyId = companyId;
		this.scheduledTime = 0;
		this.filedTime = System.currentTimeMillis();
		this.state = new JobState();
		this.state.state = 2;
		this.stopTimes = new StopTimes();
		
		this.client = new JobContact();
		this.client.name = "unknown";
		this.extra = new JobExtras();
		this.route = new RouteLeg();
		this.assignment = new Assignment();
		
		this.route.distance = 0;
		this.route.duration = duration;
		this.route.from = from;
		this.route.fromText = "hailed";
		this.route.toText = "unknown";
		this.route.routePoints = new ArrayList<>();
	}

	/**
	 * createEmpty goes through this constructor and leaves state and stopTimes null, so such a job
	 * is not complete until they are filled.
	 */
	private HailedJob() {
		route = new RouteLeg();
	}
	
	@Override
	public void readJson(final JsonObject2 jo) {

		super.readJson(jo);
		
		JsonObject2 jt;
	
		// extra and route are reset before reading, so a missing key clears any earlier value
		// instead of keeping it.
		extra = null;
		jt = jo.optObject("extra");
		if (jt != null) {
			extra = new JobExtras();
			extra.readJson(jt);
		}
		route = null;
		jt = jo.optObject("route");
		if (jt != null) {
			route = new RouteLeg(jt);
		}

		// stopTimes is the only part given a default when "stimes" is absent. state and client
		// keep whatever the base left.
		if (stopTimes == null) {
			stopTimes = new StopTimes();
		}
		
		// "filed" is read here because the base readJson does not read it, even though Job.toJson
		// writes it.
		this.filedTime = jo.optLong("filed");
	}

	@Override
	public RouteLeg getRoute() {
		return route;
	}

	@Override
	public JobExtras getExtra() {
		return extra;
	}

	public HailedJob(HailedJob rhs) {
		super(rhs);
		this.route = rhs.route;
	}
	
	/**
	 * The private no-arg constructor is not called, so route starts null and comes only from the
	 * JSON.
	 */
	public HailedJob(JsonObject2 jo) {
		readJson(jo);
	}
	
	@Override
	public boolean isComplete() {
		return route != null && super.isComplete();
	}
	
	public JobExtras setExtra(JobExtras extra) {
		this.extra = extra;
		return extra;
	}
	
	public void mergeFrom(HailedJob rhs) {

		super.mergeFrom(rhs);
		
		// Only non-null parts of rhs replace ours, matching how the base merge treats its parts.
		// The taken route and extras are shared with rhs, not copied.
		this.route = (rhs.route == null) ? this.route : rhs.route;
		this.extra = (rhs.extra == null) ? this.extra : rhs.extra;
	}
	
}
