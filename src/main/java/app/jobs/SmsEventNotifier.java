/*
 * Sends an SMS to a job's client when the job reaches a state that a loaded rule marks for
 * sending. loadRules fills rules keyed by state, along with optional number prefixes. notifyEvent
 * looks up the stored job, formats the rule's message and sends it through MessageSender, at most
 * once per state for the job most recently notified. Both listener callbacks call
 * checkPendingEvent on status 1, which acts only while the driver status is 1 and the head of the
 * job queue is a job entry.
 */
package app.jobs;

import android.content.Context;

import com.cyridor.driver.app.DriverApp;

import app.dispatch3.Job;
import app.dispatch3.VehicleStatus;
import app.dispatch.ui.MessageSender;
import app.jobtemplate.JobTemplateFormatter;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SmsEventNotifier implements JobManager.Listener, JobController.StateListener {
	JobManager eventStore;
	JobController dutySession;
	JobTemplateFormatter messageBuilder;
	Context context;
	public class EventRule {
		public int send;
		public int eventType;
		public String message;
		
		public void parse(JsonObject2 json) {
			message = json.optString("msg");
			send = json.optInt("send");
			eventType = json.optInt("ev");
		}
	}
	
	HashMap<Integer,EventRule> rules = new HashMap<Integer,EventRule>();
	ArrayList<String> prefixes = new ArrayList<String>();
	/**
	 * The job whose sent states are held in sentEvents. Notifying a different job empties the set,
	 * so going back to an earlier job can send its messages again.
	 */
	long lastEventId = 0;
	HashSet<Integer> sentEvents = new HashSet<Integer>();
	public SmsEventNotifier(SessionManager session, JobManager eventStore, JobController dutySession, Context context, DriverApp app) {
		this.eventStore = eventStore;
		this.dutySession = dutySession;
		messageBuilder = new JobTemplateFormatter(app, session, dutySession);
		this.context = context;
		this.eventStore.addListener(this);
		this.dutySession.addListener(this);
	}

	public void notifyEvent(long jobId) {
		final Job event = this.eventStore.getStoredJob(jobId);
		if (event != null) {
			int ev = event.state.state;
			EventRule rule = rules.get(ev);
			if (rule != null) {
				// Only rules with send set to 1 produce a message.
				if (rule.send == 1) {
					if (jobId != lastEventId) {
						lastEventId = jobId;
						sentEvents.clear();
					}
					if (!sentEvents.contains(ev)) {
						String msg = messageBuilder.formatMessage(rule, event, context);
						// A rejected number returns without marking the state as sent, so a later
						// notification for that state tries again.
						if (!isAllowedNumber(event.client.phone)) {
							return;
						}
						// The state is marked before sending, so a send that throws is not retried
						// for this job and state.
						sentEvents.add(ev);
						try {
							MessageSender.sender.send(event.client.phone, msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	public void checkPendingEvent() {
		if (this.dutySession.getDriverStatus() == 1) {
			VehicleStatus jq = this.dutySession.getJobQueue();
			if (!jq.entries.isEmpty()) {
				VehicleStatus.ScheduleEntry nextQueueEntry = jq.entries.get(0);
				// Entries of any other type at the head of the queue are ignored.
				if (nextQueueEntry.type == 1) {
					this.notifyEvent(((VehicleStatus.JobEntry)nextQueueEntry).jobId);
				}
			}
		}
	}

	/**
	 * Replaces all rules and resets duplicate tracking; null just clears. Rules are keyed by their
	 * "ev" field, and later duplicates win. An entry that is not an object is skipped; a missing
	 * "evs" object loads no rules and no prefixes.
	 */
	public void loadRules(JsonObject2 msgsJson) {
		rules.clear();
		prefixes.clear();
		lastEventId = 0;
		this.sentEvents.clear();
		if (msgsJson != null) {
			try {
				JsonObject2 evs = msgsJson.getJsonObject("evs");
				Iterator<String> keys = evs.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					JsonObject2 ev = evs.optJsonObject(k);
					// An entry that is not an object is skipped, so the other rules and the
					// prefixes still load.
					if (ev == null) {
						continue;
					}
					EventRule rule = new EventRule();
					rule.parse(ev);
					rules.put(rule.eventType, rule);
				}		  
				
				JsonArray prefx = msgsJson.optJsonArray("pfx");
				if (prefx != null) {
					for (int i=0; i<prefx.length(); i++) {
						String pfx = prefx.optString(i);
						if (pfx != null) {
							prefixes.add(pfx);
						}
					}
				}
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Expects a non-null number. Non-digits are stripped, more than four digits are needed, and
	 * when prefixes exist the digits must start with one of them. Example: "+12 345-678" becomes
	 * "12345678", eight digits, which is accepted with prefix "12" and rejected when the only
	 * prefix is "46".
	 */
	public boolean isAllowedNumber(String phoneNumber) {
		phoneNumber = phoneNumber.replaceAll("[^\\d]", "");
		
		boolean valid = phoneNumber.length() > 4;
		
		if (!this.prefixes.isEmpty()) {
			boolean allowed = false;
			for (String allowedPrefix : this.prefixes) {
				if (allowed || phoneNumber.startsWith(allowedPrefix)) {
					allowed = true;
				}
			}
			
			if (allowed) {
				return valid;
			} else {
				return false;
			}
		}
		return valid;
	}

	@Override
	public void onStatusChanged(int status) {
		if (status == 1) {
			this.checkPendingEvent();
		}
	}

	@Override
	public void onStateChanged(int status, Object info) {
		if (status == 1) {
			this.checkPendingEvent();
		}
	}
}
