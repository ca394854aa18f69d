/*
 * Starts an external payment through the dispatch payments API and then polls its status every 5
 * seconds on the main-thread handler until the payment is authorized or captured, or it has failed
 * or been cancelled. The tracker is its own API callback: onSuccess stores the server's payment
 * request id and starts polling, and each status answer either ends polling and notifies listeners
 * or schedules the next poll. paymentRequestId, requestId and the polling flag are shared across
 * these callbacks; the caller's request id travels as the Long requestData.
 */
package app.payment3;

import android.os.Handler;
import android.os.Looper;

import app.callback.ErrorListener;
import app.callback.ResultCallback;
import app.serialize.JsonMapper;

import com.cyridor.common.data.api.v2.PaymentsApi;
import com.cyridor.common.data.payment.PaymentStatus;

import dispatch.DispatchPaymentsApi;

import json.JsonObject2;

import java.util.ArrayList;

public class ExternalPaymentTracker implements ResultCallback {

    private final Handler handler;
    private final DispatchPaymentsApi paymentsApi;
    private final ArrayList<PaymentStatusListener> listeners;
    /**
     * One Runnable instance, so removeCallbacks can cancel any pending post of it.
     */
    private final Runnable pollTask = () -> pollStatus();

    /**
     * Null until initiation succeeds and after reset; pollStatus and pollNow do nothing while it
     * is null.
     */
    private String paymentRequestId;
    private long requestId;
    /**
     * Cleared on a final status or by reset, which stops the poll chain because pollStatus and
     * schedulePoll both check it.
     */
    private boolean polling;

    public ExternalPaymentTracker(ErrorListener errorListener) {
        this.listeners = new ArrayList<>();
        this.paymentsApi = new DispatchPaymentsApi(errorListener);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public interface PaymentStatusListener {
        void onStatusChanged(int status, long requestId, Object data);
    }

    /**
     * Status codes passed to listeners: success and failure come from a final payment state, error
     * from a failed initiation call.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 2;
    public static final int STATUS_ERROR = 3;


    private void notifyListeners(int status, long requestId, Object data) {
        for (PaymentStatusListener listener : listeners) {
            listener.onStatusChanged(status, requestId, data);
        }
    }

    private void pollStatus() {
        if (polling && paymentRequestId != null) {
            paymentsApi.getExternalPaymentStatus(paymentRequestId, this, requestId);
        }
    }

    /**
     * Removing first keeps at most one pending poll.
     */
    private void schedulePoll() {
        if (polling) {
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, 5000); // 5 seconds
        }
    }


    private void startPolling() {
        polling = true;
        handler.postDelayed(pollTask, 5000); // initial poll delay
    }

    /**
     * A failed initiation notifies listeners of STATUS_ERROR; a failed status check is retried in
     * 5 seconds. The error code is returned unchanged.
     */
    @Override
    public int mapError(String apiOp, Object requestData, int errorCode) {
        long reqId = (requestData instanceof Long) ? (Long) requestData : 0L;

        if (apiOp.equals("initiate-custom-external-payment")) {
            handler.post(() -> notifyListeners(STATUS_ERROR, reqId, null));

        } else if (apiOp.equals("external-payment-status")) {
            schedulePoll(); // retry even on errors
        }

        return errorCode;
    }

    /**
     * reset cancels any earlier payment's polling. reqId is sent as the payment's id string and
     * passed back as requestData, so callbacks can report it.
     */
    public void initiatePayment(long reqId, long amount, String currency, String description) {
        reset();
        this.requestId = reqId;
        paymentsApi.initiateCustomExternalPayment(String.valueOf(reqId), amount, currency, description, this, reqId);
    }

    /**
     * Replaces the pending delayed poll with one posted to run as soon as the handler can.
     */
    public void pollNow() {
        if (polling && paymentRequestId != null) {
            handler.removeCallbacks(pollTask);
            handler.post(pollTask);
        }
    }

    @Override
    public void onSuccess(String apiOp, Object requestData, JsonObject2 response) {
        long reqId = (requestData instanceof Long) ? (Long) requestData : 0L;

        if (apiOp.equals("initiate-custom-external-payment")) {
            PaymentsApi.InitiateCustomExternalPaymentResponse initResponse =
                    JsonMapper.fromJsonNode(response, PaymentsApi.InitiateCustomExternalPaymentResponse.class);

            this.paymentRequestId = initResponse.request_id;
            startPolling();

        } else if (apiOp.equals("external-payment-status")) {
            PaymentsApi.PaymentRequestStatus statusResponse =
                    JsonMapper.fromJsonNode(response, PaymentsApi.PaymentRequestStatus.class);

            // AUTHORIZED or CAPTURED counts as success, FAILED or CANCELLED as failure; any other
            // status keeps polling.
            if (statusResponse.status == PaymentStatus.AUTHORIZED || statusResponse.status == PaymentStatus.CAPTURED) {
                polling = false;
                handler.post(() -> notifyListeners(STATUS_SUCCESS, reqId, statusResponse));

            } else if (statusResponse.status == PaymentStatus.FAILED || statusResponse.status == PaymentStatus.CANCELLED) {
                polling = false;
                handler.post(() -> notifyListeners(STATUS_FAILURE, reqId, statusResponse));

            } else {
                schedulePoll();
            }
        }
    }

    /**
     * Leaves requestId and the listeners unchanged.
     */
    public void reset() {
        polling = false;
        handler.removeCallbacks(pollTask);
        paymentRequestId = null;
    }

    public void addListener(PaymentStatusListener listener) {
        // A listener already registered is not added twice, so it is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PaymentStatusListener listener) {
        listeners.remove(listener);
    }
}
