/*
 * Fetches server messages one sequence number at a time. onJobAck records the highest announced
 * number in attempts, and requestSync asks DispatchApi for lastSeq + 1 whenever attempts is ahead
 * and no request is pending. SyncCallbacks advances lastSeq, routes each message to app components
 * and schedules another requestSync one second later, so fetching continues until lastSeq catches
 * up. Failures for which BitUtils.hasTopFlags is true are retried with growing delays, and a
 * session event of type 1 clears all counters.
 */
package app.datagram;

import android.os.Handler;

import app.callback.ResultCallback;
import app.dispatch3.BitUtils;
import app.dispatch3.UserIdentity;
import app.jobs.SessionManager;

import actions.ActionParser;

import com.cyridor.driver.app.DriverApp;

import dispatch.DispatchApi;

import json.JsonException;
import json.JsonObject2;

import messages.IntLongMessage;

import app.alarm.AlarmConfigMessage;
import app.alarm.AlarmEnvelope;
import app.alarm.AlarmEvent;
import app.alarm.AlarmInboxMessage;
import app.alarm.AlarmMessage;

public class JobSyncManager implements SessionManager.SessionListener {
    private DriverApp app;
    private SyncCallbacks syncCallbacks = new SyncCallbacks();
    /**
     * Highest sequence number announced through onJobAck; lastSeq is the highest one fetched so
     * far.
     */
    int attempts = 0;
    int lastSeq = 0;
    long lastTimestamp = 0;
    /**
     * True while a fetch is in flight; both callbacks clear it, and until then requestSync will
     * not issue a second request.
     */
    boolean pending = false;
    DispatchApi jobQueue;
    Handler handler;
    SessionManager syncClient;

    /**
     * Retry delay by retryCount: 0 and 1 wait 500 ms, 2 waits 1000, 3 waits 5000, 4 waits 30000,
     * and 5 or more stay at 60000.
     */
    static final long [] BACKOFF_DELAYS_MS = {500L, 500L, 1000L, 5000L, 30000L, 60000L};

    int retryCount = 0;
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            requestSync();
        }
    };

    public JobSyncManager(DriverApp app) {
        this.app = app;
        this.handler = new Handler();
        this.jobQueue = new DispatchApi(app.getErrorToaster());
        this.syncClient = app.getSessionManager();
        this.syncClient.addListener(this);
    }

    private void reset() {
        attempts = 0;
        lastSeq = 0;
        lastTimestamp = 0;
        pending = false;
        retryCount = 0;
    }

    public void requestSync() {
        if (syncClient.getSession() != null && attempts > lastSeq && !pending) {
            pending = true;
            jobQueue.getMessage(syncClient.getSession(), lastSeq + 1, syncCallbacks);
        }
    }

    public void onJobAck(IntLongMessage m) {
        UserIdentity session = syncClient.getSession();
        if (session != null) {
            // Only acknowledgements for the current session's recordId with a newer timestamp
            // count, so stale or reordered ones are ignored.
            if (session.recordId == m.intB) {
                if (m.longA > lastTimestamp) {
                    // A lower announced number means the count started over. For example, attempts
                    // 10 and intA 3 set lastSeq to 2, so the next fetch asks for 3.
                    if (attempts > m.intA) {
                        lastSeq = m.intA - 1;
                    }
                    attempts = m.intA;
                    lastTimestamp = m.longA;
                }
            }
        }
    }

    @Override
    public void onEvent(int eventType, Object param) {
        switch (eventType) {
            case 1:
                reset();
                break;
        }
    }

    public class SyncCallbacks implements ResultCallback {
        @Override
        public void onSuccess(String command, Object state, JsonObject2 jo) {
            switch (ActionParser.parse(command)) {
                case GET_MESSAGE:
                    retryCount = 0;
                    pending = false;
                    try {
                        AlarmEnvelope alarmMessage = new AlarmEnvelope(jo.getObject("message"));
                        // Messages at or below lastSeq are skipped, so a repeated reply is not
                        // handled twice.
                        if (alarmMessage.sequence > lastSeq) {
                            lastSeq = alarmMessage.sequence;
                            handleMessage(alarmMessage);
                        }
                    } catch (JsonException e) {
                        e.printStackTrace();
                        // An unreadable reply still advances lastSeq, so the loop moves past it
                        // instead of fetching it again.
                        lastSeq++;
                    }

                    // Polls again after one second; requestSync does nothing once lastSeq reaches
                    // attempts.
                    handler.postDelayed(retryTask, 1000);
                    break;
            }
        }

        @Override
        public int mapError(String command, Object state, int error) {
            switch (ActionParser.parse(command)) {
                case GET_MESSAGE:
                    pending = false;
                    // Other errors get no retry, so fetching resumes only on a later requestSync
                    // call, such as the one drainTask makes.
                    if (BitUtils.hasTopFlags(error)) {
                        // retryCount++ passes the old value and then grows; a success resets it to
                        // 0.
                        long delay = BACKOFF_DELAYS_MS[Math.min(BACKOFF_DELAYS_MS.length - 1, retryCount++)];
                        handler.postDelayed(retryTask, delay);
                    }
                    break;
            }
            return error;
        }

        public void handleMessage(AlarmEnvelope envelope) {
            switch (envelope.type) {
                case 1:
                    dispatchMessage(AlarmMessage.fromEnvelope(envelope));
                    break;
                case 3:
                    onRefreshRequest(envelope.request);
                    break;
            }
        }

        public void onRefreshRequest(String request) {
            // Only this exact request string triggers a job refresh; any other is ignored.
            if (request.equals("refreshjobqueue")) {
                app.getJobController().refresh();
            }
        }

        public void dispatchMessage(AlarmMessage m) {
            if (m != null) {
                switch (m.type) {
                    case 3:
                        app.getAlarmController().handleEvent((AlarmEvent) m);
                        break;
                    case 1:
                        app.getJobOfferManager().applyConfig(((AlarmConfigMessage) m).getPayload());
                        break;
                    case 2:
                        app.getInboxManager().update(true, ((AlarmInboxMessage) m).getPayload());
                        break;
                }
            }
        }
    }
}
