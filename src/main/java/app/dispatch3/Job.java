/*
 * Base data model of a dispatch job: identity, schedule, state, stop times, contact and
 * assignment. Subclasses supply the route and extras through getRoute and getExtra. readJson and
 * toJson map each part to its own nested JSON object. Stop times and the assignment end time are
 * multiplied by 1000 on reading and divided by 1000 on writing. isActive, isComplete and hasFlag
 * read the state, and mergeFrom overlays another job's non-null parts. The copy constructor and
 * mergeFrom share nested objects by reference, so changing one in place affects every job holding
 * it.
 */
package app.dispatch3;

import json.JsonException;
import json.JsonObject2;
import java.util.ArrayList;

/**
 * Base for jobs; subclasses supply the route and extras. scheduledTime and filedTime are kept in the
 * units given, unlike the stop and end times.
 */
public abstract class Job {

	public long								jobId;
	public int								companyId;
	public long								scheduledTime;
	public long						filedTime;
	public JobState							state				= null;
	public StopTimes						stopTimes			= null;

	public JobContact						client				= null;
	
	public Assignment					assignment			= null;

	/**
	 * Filled from the job's "account" key, not an "assign" key. Job.readJson is the only caller of
	 * its private readJson.
	 */
	public static class Assignment {
		public int						sourceType			= 0;
		public int						creatorId			= 0;
		public long						assignedWhen		= 0;
		public long						vehicleAssignedWhen	= 0;
		public long						endWhen				= 0;
		public long						driverId			= 0;
		public long						startWhen			= 0;
		public long							pickupWhen			= 0;
		public int							tripCategory		= 0;
		public int							revisionId			= 0;
		public int 							accountId			= 0;
		public float						paidAmount			= 0;
		public int							paymentType			= 0;
		/**
		 * Never read from JSON. toJson writes only its size, under "rjc", and only when the list
		 * is non-empty.
		 */
		public ArrayList<Object>			rejections			= null;
		public int							recordId			= 0;
		public FareDiscountHolder			discounts			= null;
		public int							priority			= 0;
		public int							assignRounds		= 0;

		private void readJson(JsonObject2 jo) {

			sourceType = jo.optInt("src");
			// "ewhen" is scaled here and divided back in toJson. An input of 1234 becomes
			// 1,234,000 in memory and 1234 on output; a value set in memory that is not a multiple
			// of 1000 loses its remainder on output.
			endWhen = jo.optLong("ewhen") * 1000;
			assignedWhen = jo.optLong("awhen", 0);
			assignRounds = jo.optInt("asgn_rnds", 0);
			driverId = jo.optLong("driver", 0);
			vehicleAssignedWhen = jo.optLong("vawhen", 0);
			creatorId = jo.optInt("creator", 0);
			paidAmount = (float)jo.optDouble("ppaid", 0);
			paymentType = jo.optInt("payt");
			tripCategory = jo.optInt("tcat");
			revisionId = jo.optInt("rvid");
			accountId = jo.optInt("acid");
			recordId = jo.optInt("recid");
			priority = jo.optInt("prio", 0);

			JsonObject2 jt;

			jt = jo.optObject("disc");
			// An empty holder is still kept here, but toJson skips writing it.
			if (jt != null) discounts = new FareDiscountHolder(jt);
		}

		public JsonObject2 toJson() {

			JsonObject2 jo = new JsonObject2();

			jo.put("src", sourceType);
			jo.put("driver", driverId);
			jo.put("creator", (long) creatorId);
			jo.put("awhen", assignedWhen);
			jo.put("asgn_rnds", assignRounds);
			jo.put("ppaid", paidAmount);
			jo.put("payt", paymentType);
			jo.put("tcat", tripCategory);
			jo.put("ewhen", endWhen / 1000);
			jo.put("rvid", revisionId);
			jo.put("acid", accountId);
			jo.put("prio", priority);

			// recordId and vehicleAssignedWhen are written only when non-zero; the other fields
			// are always written.
			if (recordId != 0) {
				jo.put("recid", recordId);
			}

			if (vehicleAssignedWhen != 0) {
				jo.put("vawhen", vehicleAssignedWhen);
			}
			
			if (rejections != null && rejections.size() > 0) {
				jo.put("rjc", rejections.size());
			}
			if ((this.discounts != null) && (this.discounts.hasDiscount())) {
				jo.put("disc", this.discounts.toJson());
			}
			
			return jo;
		}
	}

	public static class JobState {
		/**
		 * 65536 is 0x10000, the bit isActive tests, so a fresh JobState already counts as in use.
		 * Job.readJson uses the same default for a missing "status".
		 */
		public int	status		= 65536;
		public int	state		= 0;

		public int	vehicleId	= 0;
		
		/**
		 * Returns an independent JobState, unlike the reference sharing done by Job's copy
		 * constructor and mergeFrom.
		 */
		public JobState copy() {
			JobState result = new JobState();
			result.status = status;
			result.state = state;
			result.vehicleId = vehicleId;
			return result;
		}

		/**
		 * Compares all three fields; rhs must not be null.
		 */
		public boolean equalsState(JobState rhs) {
			return status == rhs.status && state == rhs.state && vehicleId == rhs.vehicleId;
		}
	}

	/**
	 * Job.readJson fills all five times with getLong when "stimes" is present, scaling each by
	 * 1000.
	 */
	public static class StopTimes {

		public long				start		= 0;
		public long				arrival		= 0;
		public long				pickup		= 0;
		public long				dropoff		= 0;
		public long				close		= 0;

	}
	
	/**
	 * account and accountName start as null. toJson writes both only when account is non-null, so
	 * an accountName without an account is dropped.
	 */
	public static class JobContact {
		public long contactId;
		public String name;
		public String phone;
		public String account = null;
		public String accountName = null;
		
		public void readJson(JsonObject2 jo) {
			
			this.contactId = jo.optLong("id", 0);
			
			this.name = jo.optString("name", "");
			this.phone = jo.optString("phone", "");
			
			this.account = jo.optString("account", null);
			this.accountName = jo.optString("account_name", null);
		}
		
		public JsonObject2 toJson() {
			
			JsonObject2 jo = new JsonObject2();
			jo.put("id", this.contactId);
			jo.put("name", this.name);
			jo.put("phone", this.phone);

			if (this.account != null) {
				jo.put("account", this.account);
				jo.put("account_name", this.accountName);
			}
			return jo;
		}
	}

	/**
	 * Tags are held twice, as the parsed object and as its JSON text. readJson, setData and merge
	 * update both. setTags, and edits made to the object getTags returns, change only the object,
	 * so tagsJson can lag behind it. The synchronized methods serialize access to that pair.
	 */
	public static class JobExtras {
		public String	info					= "";

		protected String	tagsJson				= "{}";
		protected String	vehicleTagsJson			= "[]";

		protected JsonObject2 tags = null;
		
		public int		paymentType				= 0;
		/** The payment type under the name the cashier reads it by; read together with paymentType. */
		public int		type					= 0;
		
		public int	group					= 0;
		public int	vehicleType				= 0;
		public int	positionIndex			= 0;
		
		/**
		 * "grg" and "pidx" inside tags win over the top-level keys. A top-level grg of 3 with tags
		 * {"grg":5} gives group 5; without tags, the top-level value or 0 stays.
		 */
		public synchronized void readJson(JsonObject2 jo) {
			info = jo.optString("info", "");
			tags = jo.optObject("tags");
			if (tags != null) {
				tagsJson = tags.toString();
			} else {
				tagsJson = "{}";
			}
			vehicleTagsJson = jo.optString("vtags", "[]");
			paymentType = jo.optInt("payw", 0);
			type = paymentType;
			group = jo.optInt("grg", 0);
			positionIndex = jo.optInt("pidx", 0);
			vehicleType = jo.optInt("vtype", 0);
			if (tags != null) {
				group = tags.optInt("grg", group);
				positionIndex = tags.optInt("pidx", positionIndex);
			}
		}

		/**
		 * Goes through getTags, so it works even when tags were never set.
		 */
		public JsonObject2 getFare() {
			return getTags().optObject("fare");
		}
		
		/**
		 * Parses tagsJson on first use and caches the result. A null tagsJson or text that fails
		 * to parse yields a new empty object, so the result is never null.
		 */
		public synchronized JsonObject2 getTags() {
			if (tags == null) {
				if (tagsJson != null) {
					try {
						tags = new JsonObject2(tagsJson);
					} catch (JsonException e) {
						// unparsable tags fall back to an empty object below
					}
				}
				if (tags == null) {
					tags = new JsonObject2();
				}
			}
			return tags;
		}
		
		/**
		 * Replaces only the object, not tagsJson. Passing null makes the next getTags rebuild the
		 * object from tagsJson.
		 */
		public synchronized void setTags(JsonObject2 jo) {
			this.tags = jo;
		}

		/**
		 * The job's data object (passengers, bags, fare, ...), held in the tags.
		 */
		public JsonObject2 getData() {
			return getTags();
		}

		public JsonObject2 getJson() {
			return getTags();
		}

		public JsonObject2 getRootJson() {
			return getTags();
		}

		public JsonObject2 getObject() {
			return getTags();
		}

		public JsonObject2 getFareJson() {
			return getFare();
		}

		/**
		 * With null, tags becomes null and the text becomes "{}", so the next getTags returns an
		 * empty object.
		 */
		public synchronized void setData(JsonObject2 jo) {
			this.tags = jo;
			this.tagsJson = jo != null ? jo.toString() : "{}";
		}

		/**
		 * Copies every key of jo into the data object, replacing values already there.
		 */
		public synchronized void merge(JsonObject2 jo) throws JsonException {
			// Shallow merge: each top-level key is replaced whole, so nested objects are not
			// combined key by key. The text copy is refreshed afterwards.
			JsonObject2 data = getTags();
			for (java.util.Iterator<String> it = jo.keys(); it.hasNext();) {
				String key = it.next();
				data.put(key, jo.get(key));
			}
			tagsJson = data.toString();
		}

		/**
		 * The data object (fare, clients, ...), as the fare readers take it.
		 */
		public JsonObject2 toJsonObject() {
			return getTags();
		}
		
		/**
		 * "grg" and "pidx" take the tags' values first, mirroring readJson. A zero paymentType is
		 * omitted and reads back as 0 through readJson's default.
		 */
		public JsonObject2 toJson() {

			JsonObject2 jo = new JsonObject2();

			jo.put("info", this.info);

			jo.put("vtype", vehicleType);
			jo.put("vtags", vehicleTagsJson);

			JsonObject2 jt = getTags();
			jo.put("tags", jt);
			
			if (paymentType != 0) jo.put("payw", paymentType);

			jo.put("grg", jt.optInt("grg", group));
			jo.put("pidx", jt.optInt("pidx", positionIndex));
			
			return jo;
		}
	}

	public abstract RouteLeg getRoute();
	public abstract JobExtras getExtra();
	
	public Job() {
	}

	/**
	 * Shares state, stopTimes and client by reference and leaves assignment null; subclasses copy
	 * their own route and extras.
	 */
	public Job(Job rhs) {

		this.jobId = rhs.jobId;
		this.companyId = rhs.companyId;
		this.scheduledTime = rhs.scheduledTime;
		this.filedTime = rhs.filedTime;
		this.state = rhs.state;
		this.stopTimes = rhs.stopTimes;
		this.client = rhs.client;
	}
	
	/**
	 * "company_id" and, when "state" is present, its "vehicle" are read with getInt. Other parts
	 * whose key is absent keep their previous values rather than being cleared.
	 */
	protected void readJson(JsonObject2 jo) {

		this.jobId = jo.optLong("id", 0);
		this.companyId = jo.getInt("company_id");
		this.scheduledTime = jo.optLong("when");
		
		JsonObject2 jt = jo.optObject("client");
		if (jt != null) {
			client = new JobContact();
			client.readJson(jt);
		}
		
		jt = jo.optObject("state");
		if (jt != null) {
			state = new JobState();
			state.vehicleId = jt.getInt("vehicle");
			state.status = jt.optInt("status", 65536);
			state.state = jt.optInt("state", 0);
		}

		jt = jo.optObject("account");
		if (jt != null) {
			assignment = new Assignment();
			assignment.readJson(jt);
		}

		jt = jo.optObject("stimes");
		if (jt != null) {
			stopTimes = new StopTimes();
			stopTimes.start = jt.getLong("start") * 1000;
			stopTimes.arrival = jt.getLong("arv") * 1000;
			stopTimes.pickup = jt.getLong("pob") * 1000;
			stopTimes.dropoff = jt.getLong("drp") * 1000;
			stopTimes.close = jt.getLong("clo") * 1000;
		}
	}

	/**
	 * Status 0x10001 with state 2 is active. State 0 or 4 is not, and neither is any status
	 * lacking bit 0x10000, whatever the state.
	 */
	public boolean isActive() {
		if (state == null) { 
			return false;
		}
		boolean inUse = ((state.status & 0x10000) == 0x10000);
		int st = state.state;
		return inUse && (st != 0) && (st != 4); 
	}

	public boolean isComplete() {
		// assignment is not part of the check.
		return state != null && stopTimes != null && client != null && getExtra() != null && getRoute() != null;
	}

	/**
	 * Unlike isActive, this requires state to be non-null. It is true only if every bit of flag is
	 * set: flag 0x3 needs both low bits, and flag 0 always passes.
	 */
	public boolean hasFlag(int flag) {
		return (state.status & flag) == flag;
	}
	
	/**
	 * Each part is written only when non-null. "filed" is written here but read only by
	 * HailedJob.readJson.
	 */
	public JsonObject2 toJson() throws JsonException {
		
		JsonObject2 jo = new JsonObject2();

		jo.put("id", this.jobId);
		jo.put("company_id", this.companyId);
		jo.put("when", this.scheduledTime);
		jo.put("filed", this.filedTime);
		
		if (client!= null) jo.put("client", client.toJson());
		if (getExtra() != null) jo.put("extra", getExtra().toJson());
		if (assignment != null) {
			JsonObject2 jt = assignment.toJson();
			jo.put("account", jt);
		}
		if (state != null) {
			JsonObject2 jt = new JsonObject2();
			jt.put("status", state.status);
			jt.put("state", state.state);
			jt.put("vehicle", state.vehicleId);
			jo.put("state", jt);
		}
		if (stopTimes != null) {
			JsonObject2 jt = new JsonObject2();
			// Divides by 1000, reversing the scaling in readJson, so any remainder below 1000 is
			// lost.
			jt.put("start", stopTimes.start / 1000);
			jt.put("arv", stopTimes.arrival / 1000);
			jt.put("pob", stopTimes.pickup / 1000);
			jt.put("drp", stopTimes.dropoff / 1000);
			jt.put("clo", stopTimes.close / 1000);
			jo.put("stimes", jt);
		}
		RouteLeg route = getRoute();
		if (route != null) {
			jo.put("route", route.toJson());
		}
		return jo;
	}

	/**
	 * scheduledTime is always taken from rhs; other parts only when rhs has them. Stop times are taken
	 * only when their start is non-zero.
	 */
	public final void mergeFrom(Job rhs) {
		
		// This method is final, so HailedJob's mergeFrom is an overload that calls it and then
		// adds route and extras. Every part taken from rhs is shared, not copied.
		this.scheduledTime = rhs.scheduledTime;
		this.state = (rhs.state == null) ? this.state : rhs.state;
		this.stopTimes = (rhs.stopTimes == null || rhs.stopTimes.start == 0) ? this.stopTimes : rhs.stopTimes;
		this.client = (rhs.client == null) ? this.client : rhs.client;
		this.assignment = (rhs.assignment == null) ? this.assignment : rhs.assignment;
		
	}
}
