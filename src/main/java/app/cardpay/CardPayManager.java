/*
 * Tracks card payment data per job (state, request, receipt and token) from dispatch API replies
 * and tells registered listeners when any of it changes. beginPayment, refresh and refreshIfStale
 * send requests tagged with the job id as a Long. onSuccess sends the replies for three actions to
 * handleResponse, which parses their "cps", "request" and "receipt" parts into the job's entry.
 * Change events are posted through the Handler as NotifyTask (1 request, 2 state, 3 receipt),
 * while error events from mapError reach listeners at once on the calling thread. Entries are made
 * on first access under a lock on jobData.
 */
package app.cardpay;

import android.os.Handler;

import actions.ActionParser;
import app.callback.ErrorListener;
import app.callback.ResultCallback;
import app.serialize.JsonMapper;
import com.cyridor.common.cardpay.CardPayReceipt;
import com.cyridor.common.cardpay.CardPayRequest;
import com.cyridor.common.cardpay.CardPayState;
import dispatch.DispatchApi;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.HashMap;

public class CardPayManager implements ResultCallback {
    /**
     * token starts as an empty string rather than null, so the receipt-token fallback in
     * handleResponse applies until a reply carries a token.
     */
    public class JobEntry {
        CardPayState state;
        CardPayRequest request;
        CardPayReceipt receipt;
        String token = "";
    }

    /**
     * Defers notifyListeners to the handler's thread, so each listener runs after the entry field
     * it reports has already been set.
     */
    public class NotifyTask implements Runnable {
        final int type;
        final long jobId;
        final Object payload;
        NotifyTask(int type, long jobId, Object payload) {
            this.type = type;
            this.jobId = jobId;
            this.payload = payload;
        }
        @Override
        public void run() {
            CardPayManager.this.notifyListeners(type, jobId, payload);
        }
    }

    public interface Listener {
        void onPaymentEvent(int type, long jobId, Object payload);
    }

    private ArrayList<Listener> listeners = new ArrayList<>();

    /**
     * Created with no Looper argument in the constructor, so it binds to the constructing thread's
     * Looper, and that thread must have one.
     */
    Handler handler;
    DispatchApi client;
    final HashMap<Long, JobEntry> jobData = new HashMap<>();

    public CardPayManager(ErrorListener errorListener) {
        client = new DispatchApi(errorListener);
        handler = new Handler();
    }

    /**
     * The lock guards only the map lookup and insert; the entry's fields are read and written
     * later without it.
     */
    private JobEntry getOrCreateJob(long jobId) {
        synchronized (this.jobData) {
            JobEntry entry = jobData.get(jobId);
            if(entry==null) {
                entry = new JobEntry();
                jobData.put(jobId, entry);
            }
            return entry;
        }
    }

    /**
     * Only a strictly newer timestamp replaces the stored state: with 1000 stored, an incoming
     * 1000 is dropped with no event, while 1001 is stored and posts a type-2 event.
     */
    private void updateState(CardPayState newState) {
        JobEntry entry = getOrCreateJob(newState.job_id);
        CardPayState oldState = entry.state;
        if (oldState==null || oldState.timestamp<newState.timestamp) {
            entry.state = newState;
            handler.post(new NotifyTask(2, newState.job_id, null));
        }
    }

    private void handleResponse(long jobId, JsonObject2 data) {
        final JobEntry entry = getOrCreateJob(jobId);
        final JsonObject2 dCps = data.optObject("cps");
        if (dCps!=null) {
            CardPayState cps = JsonMapper.fromJsonNode(dCps, CardPayState.class);
            updateState(cps);
        }
        final JsonObject2 dRequest = data.optObject("request");
        if (dRequest!=null) {
            CardPayRequest req = JsonMapper.fromJsonNode(dRequest, CardPayRequest.class);
            entry.request = req;
            handler.post(new NotifyTask(1, jobId, null));
        }
        final JsonObject2 dReceipt = data.optObject("receipt");
        if (dReceipt!=null) {
            CardPayReceipt receipt = JsonMapper.fromJsonNode(dReceipt, CardPayReceipt.class);
            entry.receipt = receipt;
            handler.post(new NotifyTask(3, jobId, null));
        }

        CardPayState cps = null;
        // When the reply has "cps", it is parsed a second time here; the copy has the same
        // timestamp that updateState already saw above, so applying it at the end changes nothing.
        if (dCps!=null) {
            cps = JsonMapper.fromJsonNode(dCps, CardPayState.class);
        } else if (entry.receipt!=null) {
            // a receipt without a state means the payment went through
            cps = new CardPayState();
            // entry.receipt may come from an earlier reply, so any later reply without "cps" for a
            // job that has a receipt builds a new status-8 state stamped with the current time; it
            // replaces a stored state with an older timestamp and posts another type-2 event.
            cps.client_id = entry.receipt.client_id;
            cps.company_id = entry.receipt.company_details.id;
            cps.driver_id = entry.receipt.driver_id;
            cps.job_id = entry.receipt.job_id;
            cps.status = 8;
            cps.timestamp = System.currentTimeMillis();
        }


        // A null default means a reply without "token" keeps the token already stored.
        final String token = data.optString("token", null);
        if (token!=null) {
            entry.token = token;
        }

        // The receipt's token fills in only while no non-empty token is stored, so a token sent in
        // a reply takes precedence.
        if ((entry.token==null||entry.token.isEmpty())&&entry.receipt!=null) {
            entry.token = entry.receipt.token;
        }
        if (cps!=null) {
            updateState(cps);
        }

    }

    /**
     * Sends the cancel-card-payment call; its reply is merged through onSuccess and handleResponse
     * like the other two actions.
     */
    public void refresh(long jobId) {
        client.postCancelCardPayment(jobId, this, new Long(jobId));
    }

    /**
     * Like getState and getToken, this creates an empty entry for an unknown job, so it returns
     * null here instead of failing.
     */
    public CardPayReceipt getReceipt(long jobId) {
        return getOrCreateJob(jobId).receipt;
    }

    public CardPayState getState(long jobId) {
        return getOrCreateJob(jobId).state;
    }

    public String getToken(long jobId) {
        return getOrCreateJob(jobId).token;
    }



    @Override
    public int mapError(String apiCall, Object arg, int code) {
        // Only errors from the request-card-payment call turn into listener events; every other
        // call's code is returned unchanged.
        switch (ActionParser.parse(apiCall)) {
            case POST_REQUESTCARDPAYMENT:
                return notifyFromCode(arg, code);
            default:
                return code;
        }
    }

    public int notifyFromCode(Object arg, int code) {
        // the low 16 bits carry the error code
        int result = code & 0xffff;
        switch (result) {
            case 1:
                notifyListeners(1012, (Long) arg, arg);
                break;
            case 32:
                notifyListeners(1011, (Long) arg, arg);
                break;
            default:
                notifyListeners(101, code, arg);
        }
        return code;
    }

    /**
     * Runs the listeners on the calling thread, with no handler hop when it is called from
     * notifyFromCode.
     */
    public void notifyListeners(int type, long jobId, Object payload) {
        for (Listener l : listeners) {
            l.onPaymentEvent(type, jobId, payload);
        }
    }

    /**
     * Example: with 5000 stored, changedAt 5000 triggers a fetch, but changedAt 4999 does not.
     */
    public void refreshIfStale(long jobId, long changedAt) {
        JobEntry entry = getOrCreateJob(jobId);
        // A fetch happens when there is no state, when changedAt is 0, or when the stored
        // timestamp is at or below changedAt.
        if (entry.state==null || changedAt==0 || entry.state.timestamp<=changedAt) {
            client.getCardPayState(jobId, this, new Long(jobId));
        }
    }

    @Override
    public void onSuccess(String apiCall, Object tag, JsonObject2 data) {
        // A tag that is not a Long leaves jobId at 0, so that reply is stored under job 0.
        long jobId = 0;
        if (tag instanceof Long) {
            jobId = (Long)tag;
        }
        switch (ActionParser.parse(apiCall)) {
            case GET_CARDPAYSTATE:
            case POST_REQUESTCARDPAYMENT:
            case POST_CANCELCARDPAYMENT:
                handleResponse(jobId, data);
                break;
            default:
                break;
        }
    }

    /**
     * The server's note that the card payment of a job changed at timestamp: the state is fetched
     * unless the stored one is already newer.
     */
    public void onPing(int jobId, long timestamp) {
        refreshIfStale(jobId, timestamp);
    }

    public void beginPayment(long jobId, long amount) {
        client.postRequestCardPayment(jobId, amount, this, new Long(jobId));
        // The request goes out first, and then a local status-0 placeholder is set directly. This
        // skips updateState's timestamp check, so it replaces any stored state and posts a type-2
        // event.
        JobEntry entry = getOrCreateJob(jobId);
        CardPayState cps = new CardPayState();
        cps.job_id = jobId;
        cps.status = 0;
        entry.state = cps;
        handler.post(new NotifyTask(2, jobId, null));
    }

    /**
     * Duplicates are ignored. A listener must not add a new listener or remove one inside
     * onPaymentEvent, because notifyListeners loops over this ArrayList with for-each and would
     * throw ConcurrentModificationException.
     */
    public void addListener(Listener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }
}
