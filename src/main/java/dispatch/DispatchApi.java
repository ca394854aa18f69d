/*
 * Builds the request parameters for each dispatch server action and hands them to the inherited
 * get or post of JsonService, together with the caller's ResultCallback and an optional tag. Each
 * method packs its arguments into a JsonObject2 under short wire keys, either field by field or by
 * converting a domain object to JSON. It then names the action with an ActionParser constant or,
 * for two actions, a literal string. All instances share the static basePath, which initBasePath
 * fills from ServerRegistry and getBaseUrl returns, so initBasePath has to run before any request.
 * When building the parameters throws a JsonException, most methods print the stack trace and
 * return without sending, and this code does not call the callback.
 */
package dispatch;

import actions.ActionParser;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.evact.EvActRelay;
import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.job.JobFinish;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.payment.eticket.ETicketApi;
import com.cyridor.common.data.payment.voucher.api.VoucherConsumeRequest;
import com.cyridor.common.data.payment.voucher.api.VoucherVerifyRequest;
import com.cyridor.common.data.workshift.inspection.InspectionResult;

import app.callback.ErrorListener;
import app.callback.JsonService;
import app.callback.ResultCallback;
import app.chat.ChatMessage;
import app.dispatch3.DriverAssignment;
import app.dispatch3.HailedJob;
import app.dispatch3.Md5Hasher;
import app.dispatch3.UserIdentity;
import app.serialize.JsonMapper;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;
import util.codec.Hex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DispatchApi extends JsonService {

    /**
     * Shared by every instance and null until initBasePath runs; getBaseUrl returns it as is, so a
     * later initBasePath call moves every instance at once, including ones already built.
     */
    static String basePath;

	public DispatchApi(ErrorListener errorListener) {
		super(errorListener);
	}
    /**
     * Reads ServerRegistry.currentBaseUrl() once and appends the dispatch path; nothing here reads
     * the registry again, so it must be called again whenever the current URL changes.
     */
    public static void initBasePath(){
        basePath = ServerRegistry.currentBaseUrl() + "/DispatchApp/dispatch";
    }

	/**
	 * Sends an empty parameter object; nothing here can throw JsonException, so there is no try
	 * block, as in getBusLines and postEndShift.
	 */
	public void getRecentVehicleShifts(ResultCallback cb) {
		JsonObject2 params = new JsonObject2();
		this.get(ActionParser.GET_RECENTVEHICLESHIFTS.action, params, cb, null);
	}

	public void refreshJobQueue(long ts, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("ts", ts);
			this.get(ActionParser.GET_REFRESHJOBQUEUE.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getVehicleShiftsJobs(int shift_id, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("shift_id", shift_id);
			this.get(ActionParser.GET_VEHICLESHIFTSJOBS.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The assignment is serialised by its own toJson and nested under "alarm".
	 */
	public void postSetAlarm(DriverAssignment al, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("alarm", al.toJson());
			this.post(ActionParser.POST_SETALARM.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * vehicleId goes out as "id" and the away start under "qts", a key that other methods here
	 * fill with different times, such as a quoted fare time, a pickup estimate or an offer expiry.
	 */
	public void postAwayState(int vehicleId, int awayState, long awaystart,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("state", awayState);
			params.putInt("id", vehicleId);
			params.putLong("qts", awaystart);
			this.post(ActionParser.POST_AWAYSTATE.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The boolean is sent as an integer, 1 for present and 0 otherwise, as with the other flags in
	 * this class except rule_breach.
	 */
	public void postConfirmPresence(long challengeId, boolean present,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("challenge_id", challengeId);
			params.putInt("present", present ? 1 : 0);
			this.post(ActionParser.POST_CONFIRMPRESENCE.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postConsumeEticket(ETicketApi.ETicketConsumeRequest cr,
			ResultCallback cb, PaymentApi.ETicketConsumeListener tag) {

		try {
			JsonObject2 params = new JsonObject2();
			// Serialises with CommonJSONMapper into a string and parses that back into a
			// JsonObject2 so it can nest under "consume_request".
			params.put("consume_request", new JsonObject2(CommonJSONMapper
					.get().writeValueAsString(cr)));
			this.post(ActionParser.POST_CONSUME_ETICKET.action, params, cb, tag);
		} catch (Exception e) {
			// Unlike the other methods, any exception is caught and reported to the listener
			// passed as tag as onError(0); the callback cb is not called here.
			tag.onError(0);
		}

	}

	/**
	 * Converts the request with JsonMapper.toJsonNode, not the CommonJSONMapper round trip of
	 * postConsumeEticket; a JsonException is only printed, so the listener passed as tag hears
	 * nothing from this method.
	 */
	public void postConsumeVoucher(VoucherConsumeRequest sr,
			ResultCallback cb, PaymentApi.VoucherConsumeListener tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("consume_request", JsonMapper.toJsonNode(sr));
			this.post(ActionParser.POST_CONSUMEVOUCHER.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postEndShift(ResultCallback cb) {
		JsonObject2 params = new JsonObject2();
		this.post(ActionParser.POST_ENDSHIFT.action, params, cb, null);
	}

	public void postEvActRelay(EvActRelay r, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			// Same string round trip as postConsumeEticket; the catch also covers IOException from
			// writeValueAsString, and in both cases the trace is only printed.
			params.put("relay", new JsonObject2(CommonJSONMapper.get()
					.writeValueAsString(r)));
			this.post(ActionParser.POST_EVACT_RELAY.action, params, cb, null);
		} catch (JsonException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The receipt goes under "fare_receipt", and the listener travels to post as the tag.
	 */
	public void postFareReceipt(FareReceipt r, ResultCallback cb, PaymentApi.FareReceiptListener tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("fare_receipt",JsonMapper.toJsonNode(r));
			this.post(ActionParser.POST_FARERECEIPT.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the job's own JSON under "job" plus the quoted fare time as "qts"; postJob sends the
	 * same "job" shape without "qts" to another action.
	 */
	public void postHailedJob(HailedJob j, long quotedFareTimestamp,
			ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("job", j.toJson());
			params.putLong("qts", quotedFareTimestamp);
			this.post(ActionParser.POST_HAILEDJOB.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postSendMessage(ChatMessage m, List<Integer> recipients, int broadcast,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("im", m.toJson());
			// The "rcs" array is left out when recipients is null or empty, while "bc" is always
			// sent; recipients [4, 9] with broadcast 0 give {"im":..., "rcs":[4,9], "bc":0}.
			if (recipients != null && !recipients.isEmpty()) {
				JsonArray ja = new JsonArray();
				for (Integer id : recipients) {
					ja.add(id);
				}
				params.put("rcs", ja);
			}
			params.putInt("bc", broadcast);
			this.post(ActionParser.POST_SENDMESSAGE.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postJob(HailedJob hj, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("job", hj.toJson());
			this.post(ActionParser.POST_JOB.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * clr goes out as 1 or 0 and the pickup estimate as "qts".
	 */
	public void postSetJobClearing(long jobId, boolean clr,
			long jobSwitchEstimatePickupTime, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("jobid", jobId);
			params.putInt("clr", clr ? 1 : 0);
			params.putLong("qts", jobSwitchEstimatePickupTime);
			this.post(ActionParser.POST_SETJOBCLEARING.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postJobFinished(JobFinish jf, long fareTs,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			// JobFinish is first written to a JSON string by JsonMapper.toJson and then parsed
			// back into a JsonObject2 under "job_finish".
			String jsonString = JsonMapper.toJson(jf);
			params.put("job_finish",new JsonObject2(jsonString));
			params.putLong("qts", fareTs);

			this.post(ActionParser.POST_JOBFINISHED.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts to the same action as postSetJobState; this form omits "rule_breach" and passes a tag.
	 */
	public void postJobState(long jobId, int jobState, long curFareTimeStamp,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("state", jobState);
			params.putLong("jobid", jobId);
			params.putLong("qts", curFareTimeStamp);
			this.post(ActionParser.POST_JOBSTATE.action, params, cb, tag);
		} catch (JsonException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Like postJobState, with the rule-breach flag the driver confirmed.
	 */
	public void postSetJobState(long jobId, int jobState, boolean ruleBreach, long curFareTimeStamp,
			ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("state", jobState);
			params.putLong("jobid", jobId);
			params.putLong("qts", curFareTimeStamp);
			// Unlike the 1/0 flags elsewhere, this flag goes through putBoolean; no tag is passed
			// to post.
			params.putBoolean("rule_breach", ruleBreach);
			this.post(ActionParser.POST_JOBSTATE.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postScheduledAway(long when, int duration, boolean forced,
			long jobSwitchEstimatePickupTime, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			// The schedule sits in its own "away" object while "qts" stays at the top level, e.g.
			// {"away":{"when":..., "duration":30, "forced":1}, "qts":...}.
			JsonObject2 away = new JsonObject2();
			away.putLong("when", when);
			away.putInt("duration", duration);
			away.putInt("forced", forced ? 1 : 0);

			params.put("away", away);
			params.putLong("qts", jobSwitchEstimatePickupTime);

			this.post(ActionParser.POST_SCHEDULEDAWAY.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postPassengerJobRating(long jobId, int rating, String m,
			ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			JsonObject2 inner_params = new JsonObject2();
			inner_params.putLong("job_id", jobId);
			inner_params.putInt("rating", rating);
			inner_params.put("comment", m);
			// Job id, rating and comment travel together inside "passenger_job_rating" rather than
			// at the top level.
			params.put("passenger_job_rating", inner_params);
			this.post(ActionParser.POST_PASSENGERJOBRATING.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * initialAwayScheduleTime is sent as "shiftfinish" and the pickup estimate as "qts".
	 */
	public void postStartShift(int vehicleId, long initialAwayScheduleTime,
			long estimatedPickupTime, InspectionResult inspectionResult, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("vid", vehicleId);
			params.putLong("shiftfinish", initialAwayScheduleTime);
			params.putLong("qts", estimatedPickupTime);
			// Inspection is optional; with null the "inspection" key is absent.
			if (inspectionResult != null)
				params.put("inspection", JsonMapper.toJsonNode(inspectionResult));
			this.post(ActionParser.POST_STARTSHIFT.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller supplies the job JSON already built; it is nested under "job" as given.
	 */
	public void postUpdateJob(JsonObject2 j, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("job", j);

			this.post(ActionParser.POST_UPDATEJOB.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postRejectJob(long jobId, long estimatedPickupTime,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("jobid", jobId);
			params.putLong("qts", estimatedPickupTime);
			this.post(ActionParser.POST_REJECTJOB.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the key "job_id", as the card payment methods do, while the job state and clearing
	 * methods use "jobid".
	 */
	public void getCardPayState(long jobId, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("job_id", jobId);
			this.get(ActionParser.GET_CARDPAYSTATE.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only sinceTimeStamp is put into the parameters, as "ts".
	 */
	public void getCompanyExtras(UserIdentity user, long sinceTimeStamp,
			ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("ts", sinceTimeStamp);
			this.get(ActionParser.GET_COMPANYEXTRAS.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getJobOffer(int offerId, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("offer_id", offerId);
			this.get(ActionParser.GET_JOBOFFER.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id list is passed whole to the JsonArray constructor and sent as "uids".
	 */
	public void getUserInfos(ArrayList<Integer> userIds, ResultCallback cb,
			Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("uids", new JsonArray(userIds));
			this.get(ActionParser.GET_USERINFOS.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Though it carries a request object, this goes through get rather than post; a JsonException
	 * is only printed and the listener is not told.
	 */
	public void getVerifyVoucher(VoucherVerifyRequest v,
			ResultCallback cb, PaymentApi.VoucherVerifyListener tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("verify_request", JsonMapper.toJsonNode(v));
			this.get(ActionParser.GET_VERIFYVOUCHER.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * zoneId and ts go out as "zid" and "ts".
	 */
	public void getZoneQueueDelta(int zoneId, long ts, ResultCallback cb,
			Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("zid", zoneId);
			params.putLong("ts", ts);

			this.get(ActionParser.GET_ZONEQUEUEDELTA.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getZoneQueueSummary(long ts, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("ts", ts);
			this.get(ActionParser.GET_ZONEQUEUESUMMARY.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the shared static basePath, which stays null until initBasePath has run.
	 */
	@Override
	public String getBaseUrl() {

		return basePath;
	}

	/**
	 * The estimated amount is sent as "amount" next to "job_id".
	 */
	public void postRequestCardPayment(long jobId, long estimatedPaymentAmount,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("job_id", jobId);
			params.putLong("amount", estimatedPaymentAmount);
			this.post(ActionParser.POST_REQUESTCARDPAYMENT.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the literal action "add-job-node" instead of an ActionParser constant and sends sortoid
	 * as "index".
	 */
	public void addJobNode(long jobId, Location l, int sortoid,
			ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("job_id", jobId);
			params.put("location", JsonMapper.toJsonNode(l));
			params.putInt("index", sortoid);
			this.post("add-job-node", params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postCancelCardPayment(long jobId, ResultCallback cb,
			Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("job_id", jobId);
			this.post(ActionParser.POST_CANCELCARDPAYMENT.action, params, cb, tag);
		} catch (JsonException e) {

			e.printStackTrace();
		}
	}

	/**
	 * The offer expiry travels as "qts"; postDeclineOffer sends the same offertype and offerid
	 * pair without it.
	 */
	public void postAcceptOffer(int offerType, long offerId, long offerExpires,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("offertype", offerType);
			params.putLong("offerid", offerId);
			params.putLong("qts", offerExpires);
			this.post(ActionParser.POST_ACCEPTOFFER.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * priority is sent as "forcenow", 1 or 0.
	 */
	public void postAssignJob(long jobId, int vehicleId, boolean priority,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("jobid", jobId);
			params.putInt("vehicleid", vehicleId);
			params.putInt("forcenow", priority ? 1 : 0);
			this.post(ActionParser.POST_ASSIGNJOB.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * force goes as 1 or 0 and the quote time as "qts", alongside the cancel reason.
	 */
	public void postCancelJob(long jobId, int cancelReason, boolean force,
			long quoteFareTimeStamp, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("jobid", jobId);
			params.putInt("reason", cancelReason);
			params.putInt("force", force ? 1 : 0);
			params.putLong("qts", quoteFareTimeStamp);
			this.post(ActionParser.POST_CANCELJOB.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	
	public void checkFareQuote(HailedJob job, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("job", job.toJson());
			// Literal action "check-fare-quote"; the job is sent in the same "job" shape as
			// postJob.
			this.post("check-fare-quote", params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void postDeclineOffer(int offerType, long offerId,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("offertype", offerType);
			params.putLong("offerid", offerId);
			this.post(ActionParser.POST_DECLINEOFFER.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares GET_ACCOUNT with getAccountById; this one sends the name as "account", the other the
	 * number as "id".
	 */
	public void getAccountByName(String name, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("account", name);
			this.get(ActionParser.GET_ACCOUNT.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getAccountById(int account_id, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("id", account_id);
			this.get(ActionParser.GET_ACCOUNT.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * flavourId goes out under the key "cid".
	 */
	public void getAvailableVehicleInfos(long flavourId, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("cid", flavourId);
			this.get(ActionParser.GET_AVAILABLEVEHICLEINFOS.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getBusBookings(int runId, long curTime, ResultCallback cb,
			Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("runid", runId);
			params.putLong("ts", curTime);
			this.get(ActionParser.GET_BUSBOOKINGS.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getBusLine(Integer id, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("id", id);
			this.get(ActionParser.GET_BUSLINE.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getBusLines(ResultCallback cb, Object tag) {
		JsonObject2 params = new JsonObject2();
		this.get(ActionParser.GET_BUSLINES.action, params, cb, tag);
	}

	/**
	 * The span is fixed to "day"; callers cannot choose another.
	 */
	public void getBusRuns(ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("span", "day");
			this.get(ActionParser.GET_BUSRUNS.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getBusTimetable(int timetable_id, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("id", timetable_id);
			this.get(ActionParser.GET_BUSTIMETABLE.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * notityId goes out as "notify_id" next to "ts".
	 */
	public void getClientNotify(long notityId, long ts, ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("notify_id", notityId);
			params.putLong("ts", ts);
			this.get(ActionParser.GET_CLIENTNOTIFY.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wire keys differ from the parameter names: status as "mask", mode as "flags", from_ts as
	 * "sts", to_ts as "uts".
	 */
	public void getCompanyJobs(int status, int mode, long from_ts, long to_ts,
			ResultCallback cb) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putInt("mask", status);
			params.putInt("flags", mode);
			params.putLong("sts", from_ts);
			params.putLong("uts", to_ts);
			this.get(ActionParser.GET_COMPANYJOBS.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getCompanyState(long curQueueTimeStamp, ResultCallback cb,
			Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.putLong("ts", curQueueTimeStamp);
			this.get(ActionParser.GET_COMPANYSTATE.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getJobs(ArrayList<Long> jobIds, ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			JsonArray jobIdArray = new JsonArray();
			// Copies ids one by one into a JsonArray; a null list throws NullPointerException from
			// this loop, which the JsonException catch does not handle.
			for (Long jobId : jobIds) {
				jobIdArray.add(jobId);
			}
			params.put("jobids", jobIdArray);
			this.get(ActionParser.GET_JOBS.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	public void getMessage(UserIdentity user, int msgId, ResultCallback cb) {
		try {
			// digest over the message id followed by the user's salt
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// writeInt emits the id as four big-endian bytes, so msgId 258 starts the input with
			// 00 00 01 02, followed by every byte of user.salt.
			dos.writeInt(msgId);
			dos.write(user.salt);

			dos.close();
			// Closing dos first flushes it into bos; the resulting bytes are hashed by
			// Md5Hasher.instance and sent hex-encoded as "digest".
			byte hash[] = Md5Hasher.instance.hash(bos.toByteArray());
			bos.close();

			JsonObject2 params = new JsonObject2();
			params.putInt("msgid", msgId);
			// Sends the user's recordId as "sid" next to the digest built from that same user's
			// salt.
			params.putInt("sid", user.recordId);
			params.put("digest", Hex.toHex(hash));

			this.get(ActionParser.GET_MESSAGE.action, params, cb, null);
		} catch (JsonException e) {
			e.printStackTrace();
		} catch (IOException e) {

			// An IOException while writing the digest input is printed and nothing is sent.
			e.printStackTrace();
		}
	}

	public void getNodes(ArrayList<Long> nodeIds, ArrayList<Integer> category,
			ResultCallback cb, Object tag) {
		try {
			JsonObject2 params = new JsonObject2();
			params.put("nodes", new JsonArray(nodeIds));
			// "nodes" is always sent, while "cats" is added only for a non-null, non-empty
			// category list.
			if (category != null && !category.isEmpty()) {
				params.put("cats", new JsonArray(category)); // <- optional
			}
			this.get(ActionParser.GET_NODES.action, params, cb, tag);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
}
