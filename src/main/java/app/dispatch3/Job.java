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
		public ArrayList<Object>			rejections			= null;
		public int							recordId			= 0;
		public FareDiscountHolder			discounts			= null;
		public int							priority			= 0;
		public int							assignRounds		= 0;

		private void readJson(JsonObject2 jo) {

			sourceType = jo.s("src");
			// ewhen is in seconds and held in milliseconds, e.g. 90 becomes 90000; toJson divides
			// by 1000 again. The other assignment times are not scaled.
			endWhen = jo.w("ewhen") * 1000;
			assignedWhen = jo.x("awhen", 0);
			assignRounds = jo.t("asgn_rnds", 0);
			driverId = jo.x("driver", 0);
			vehicleAssignedWhen = jo.x("vawhen", 0);
			creatorId = jo.t("creator", 0);
			paidAmount = (float)jo.r("ppaid", 0);
			paymentType = jo.s("payt");
			tripCategory = jo.s("tcat");
			revisionId = jo.s("rvid");
			accountId = jo.s("acid");
			recordId = jo.s("recid");
			priority = jo.t("prio", 0);

			JsonObject2 jt;

			jt = jo.v("disc");
			if (jt != null) discounts = new FareDiscountHolder(jt);
		}

		public JsonObject2 toJson() {

			JsonObject2 jo = new JsonObject2();

			jo.B("src", sourceType);
			jo.C("driver", driverId);
			jo.C("creator", creatorId);
			jo.C("awhen", assignedWhen);
			jo.B("asgn_rnds", assignRounds);
			jo.A("ppaid", paidAmount);
			jo.B("payt", paymentType);
			jo.B("tcat", tripCategory);
			jo.C("ewhen", endWhen / 1000);
			jo.B("rvid", revisionId);
			jo.B("acid", accountId);
			jo.B("prio", priority);

			// recid, vawhen and rjc are written only when non-zero or non-empty. rjc carries only
			// the count, and readJson does not read it back.
			if (recordId != 0) {
				jo.B("recid", recordId);
			}

			if (vehicleAssignedWhen != 0) {
				jo.C("vawhen", vehicleAssignedWhen);
			}
			
			if (rejections != null && rejections.size() > 0) {
				jo.B("rjc", rejections.size());
			}
			// Discounts are written only when one exists.
			if ((this.discounts != null) && (this.discounts.hasDiscount())) {
				jo.D("disc", this.discounts.toJson());
			}
			
			return jo;
		}
	}

	public static class JobState {
		/**
		 * 65536 is the 0x10000 bit that isActive tests, so a new JobState counts as in use.
		 */
		public int	status		= 65536;
		public int	state		= 0;

		public int	vehicleId	= 0;
		
		public JobState copy() {
			JobState result = new JobState();
			result.status = status;
			result.state = state;
			result.vehicleId = vehicleId;
			return result;
		}

		public boolean equalsState(JobState rhs) {
			return status == rhs.status && state == rhs.state && vehicleId == rhs.vehicleId;
		}
	}

	public static class StopTimes {

		public long				start		= 0;
		public long				arrival		= 0;
		public long				pickup		= 0;
		public long				dropoff		= 0;
		public long				close		= 0;

	}
	
	public static class JobContact {
		public long contactId;
		public String name;
		public String phone;
		public String account = null;
		public String accountName = null;
		
		public void readJson(JsonObject2 jo) {
			
			this.contactId = jo.x("id", 0);
			
			this.name = jo.z("name", "");
			this.phone = jo.z("phone", "");
			
			this.account = jo.z("account", null);
			this.accountName = jo.z("account_name", null);
		}
		
		public JsonObject2 toJson() {
			
			JsonObject2 jo = new JsonObject2();
			jo.C("id", this.contactId);
			jo.D("name", this.name);
			jo.D("phone", this.phone);

			if (this.account != null) {
				jo.D("account", this.account);
				jo.D("account_name", this.accountName);
			}
			return jo;
		}
	}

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
		
		public synchronized void readJson(JsonObject2 jo) {
			info = jo.z("info", "");
			tags = jo.v("tags");
			if (tags != null) {
				tagsJson = tags.toString();
			} else {
				tagsJson = "{}";
			}
			vehicleTagsJson = jo.z("vtags", "[]");
			paymentType = jo.t("payw", 0);
			type = paymentType;
			group = jo.t("grg", 0);
			positionIndex = jo.t("pidx", 0);
			vehicleType = jo.t("vtype", 0);
			// Values inside tags override the top-level grg and pidx read above, so the order of
			// these reads matters.
			if (tags != null) {
				group = tags.t("grg", group);
				positionIndex = tags.t("pidx", positionIndex);
			}
		}

		public JsonObject2 getFare() {
			return getTags().v("fare");
		}
		
		/**
		 * Parses tagsJson once and caches the result; never returns null. setTags does not update
		 * tagsJson, so the two can differ afterwards.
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

		public synchronized void setData(JsonObject2 jo) {
			this.tags = jo;
			this.tagsJson = jo != null ? jo.toString() : "{}";
		}

		/**
		 * Copies every key of jo into the data object, replacing values already there.
		 */
		public synchronized void merge(JsonObject2 jo) throws JsonException {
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
		
		public JsonObject2 toJson() {

			JsonObject2 jo = new JsonObject2();

			jo.D("info", this.info);

			jo.B("vtype", vehicleType);
			jo.D("vtags", vehicleTagsJson);

			JsonObject2 jt = getTags();
			jo.D("tags", jt);
			
			if (paymentType != 0) jo.B("payw", paymentType);

			// Written values prefer those in tags, matching the precedence in readJson.
			jo.B("grg", jt.t("grg", group));
			jo.B("pidx", jt.t("pidx", positionIndex));
			
			return jo;
		}
	}

	public abstract RouteLeg getRoute();
	public abstract JobExtras getExtra();
	
	public Job() {
	}

	/**
	 * Copies references, not objects: state, stopTimes and client are shared with rhs, and
	 * assignment is not copied.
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
	
	protected void readJson(JsonObject2 jo) {

		this.jobId = jo.x("id", 0);
		this.companyId = jo.d("company_id");
		this.scheduledTime = jo.w("when");
		
		JsonObject2 jt = jo.v("client");
		if (jt != null) {
			client = new JobContact();
			client.readJson(jt);
		}
		
		jt = jo.v("state");
		if (jt != null) {
			state = new JobState();
			state.vehicleId = jt.d("vehicle");
			state.status = jt.t("status", 65536);
			state.state = jt.t("state", 0);
		}

		jt = jo.v("account");
		if (jt != null) {
			assignment = new Assignment();
			assignment.readJson(jt);
		}

		jt = jo.v("stimes");
		if (jt != null) {
			stopTimes = new StopTimes();
			// Stop times arrive in seconds and are held in milliseconds, e.g. 60 becomes 60000;
			// toJson divides back.
			stopTimes.start = jt.g("start") * 1000;
			stopTimes.arrival = jt.g("arv") * 1000;
			stopTimes.pickup = jt.g("pob") * 1000;
			stopTimes.dropoff = jt.g("drp") * 1000;
			stopTimes.close = jt.g("clo") * 1000;
		}
	}

	public boolean isActive() {
		if (state == null) { 
			return false;
		}
		// Active needs the 0x10000 status bit and a state other than 0 or 4; a null state is
		// inactive.
		boolean inUse = ((state.status & 0x10000) == 0x10000);
		int st = state.state;
		return inUse && (st != 0) && (st != 4); 
	}

	public boolean isComplete() {
		return state != null && stopTimes != null && client != null && getExtra() != null && getRoute() != null;
	}

	/**
	 * Needs a non-null state. Every bit of flag must be set, so a flag of 0 always matches.
	 */
	public boolean hasFlag(int flag) {
		return (state.status & flag) == flag;
	}
	
	public JsonObject2 toJson() throws JsonException {
		
		JsonObject2 jo = new JsonObject2();

		jo.C("id", this.jobId);
		jo.B("company_id", this.companyId);
		jo.C("when", this.scheduledTime);
		jo.C("filed", this.filedTime);
		
		if (client!= null) jo.D("client", client.toJson());
		if (getExtra() != null) jo.D("extra", getExtra().toJson());
		if (assignment != null) {
			JsonObject2 jt = assignment.toJson();
			jo.D("account", jt);
		}
		if (state != null) {
			JsonObject2 jt = new JsonObject2();
			jt.B("status", state.status);
			jt.B("state", state.state);
			jt.B("vehicle", state.vehicleId);
			jo.D("state", jt);
		}
		if (stopTimes != null) {
			JsonObject2 jt = new JsonObject2();
			jt.C("start", stopTimes.start / 1000);
			jt.C("arv", stopTimes.arrival / 1000);
			jt.C("pob", stopTimes.pickup / 1000);
			jt.C("drp", stopTimes.dropoff / 1000);
			jt.C("clo", stopTimes.close / 1000);
			jo.D("stimes", jt);
		}
		RouteLeg route = getRoute();
		if (route != null) {
			jo.D("route", route.toJson());
		}
		return jo;
	}

	/**
	 * scheduledTime is always taken from rhs; other parts only when rhs has them. Stop times are taken
	 * only when their start is non-zero.
	 */
	public final void mergeFrom(Job rhs) {
		
		this.scheduledTime = rhs.scheduledTime;
		this.state = (rhs.state == null) ? this.state : rhs.state;
		this.stopTimes = (rhs.stopTimes == null || rhs.stopTimes.start == 0) ? this.stopTimes : rhs.stopTimes;
		this.client = (rhs.client == null) ? this.client : rhs.client;
		this.assignment = (rhs.assignment == null) ? this.assignment : rhs.assignment;
		
	}
}
