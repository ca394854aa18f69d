package com.fenvevo.merchant.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.json.JsonHelper;
import com.fenvevo.merchant.Network.json.JsonHelperProvider;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.EmvUserActionEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.events.ShowCheckoutScreenEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.JsonRpcHttpClient;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.RpcResult;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Fragments.ApplicationSelectionFragment;
import com.fenvevo.merchant.ui.Fragments.InformationFragment;
import com.fenvevo.merchant.ui.Fragments.ManualEntryFragment;
import com.fenvevo.merchant.ui.Interfaces.CheckoutScreenTitleChangeListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * The SDK's checkout, started by the merchant's app for a result. It sends the payment asked for
 * (total, currency, title, SMS receipt number) to the transaction gateway (the SDK's JSON-RPC
 * client, to the gateway's payment API) as a "checkout" directive,
 * shows each screen the gateway answers with in its checkout fragment, sends the directive of the
 * merchant's choice. A card typed in (manual entry) opens a checkout of the order at the gateway,
 * then sends the card details encrypted with that checkout's key. Once the gateway answers a
 * transaction code or a successful transaction, the caller is answered with the result extras ("smp-result-code" 1 for success, "smp-message", "smp-tx-code", "foreign-tx-id",
 * "smp-receipt-sent"). A refused directive or an unreachable gateway answers the caller with the
 * failure code and the reason; leaving the first screen with back cancels the payment.
 */
public class LoadSumUpPaymentsActivity extends AppCompatActivity implements CheckoutScreenTitleChangeListener {
    public static final String EXTRA_TOTAL = "total";
    public static final String EXTRA_CURRENCY = "currency";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_RECEIPT_PHONE = "receipt-mobilephone";
    public static final String EXTRA_FOREIGN_TX_ID = "foreign-tx-id";

    public static final int RESULT_CODE_SUCCESSFUL = 1;
    public static final int RESULT_CODE_TRANSACTION_FAILED = 2;

    static final String ACTION_CHECKOUT = "checkout";
    static final String ACTION_MANUAL_ENTRY = "manual_entry";
    /** The gateway's API the checkout calls go to, under the gateway's URL. */
    static final String TARGET_API = "payment";

    private final ExecutorService mGateway = Executors.newSingleThreadExecutor();
    private final JsonHelper mJsonHelper = new JsonHelperProvider().get();
    private String mTransactionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sumup_activity_checkout);
        // Also when recreated before the first screen came: the old activity's request ended with it
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            send(new Directive(ACTION_CHECKOUT, checkoutParams(getIntent())));
        }
    }

    private static Params checkoutParams(Intent intent) {
        Params params = new Params();
        params.put("total", intent.getStringExtra(EXTRA_TOTAL));
        params.put("currency", intent.getStringExtra(EXTRA_CURRENCY));
        if (intent.hasExtra(EXTRA_TITLE)) {
            params.put("title", intent.getStringExtra(EXTRA_TITLE));
        }
        if (intent.hasExtra(EXTRA_RECEIPT_PHONE)) {
            params.put("receipt_mobilephone", intent.getStringExtra(EXTRA_RECEIPT_PHONE));
        }
        return params;
    }

    @Override
    protected void onStart() {
        super.onStart();
        CoreState.getBus().register(this);
    }

    @Override
    protected void onStop() {
        CoreState.getBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mGateway.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onScreenTitleChange(String title) {
        setTitle(title);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            sendAffiliateResponse(this, RESULT_CODE_TRANSACTION_FAILED, getString(R.string.sumup_transaction_cancelled), false);
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCheckoutScreen(ShowCheckoutScreenEvent event) {
        send(event.getDirective());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmvUserAction(EmvUserActionEvent event) {
        if (event.getUserAction() == EmvUserActionEvent.UserAction.SELECTION) {
            send(event.getDirective());
        } else {
            sendAffiliateResponse(this, RESULT_CODE_TRANSACTION_FAILED, getString(R.string.sumup_transaction_cancelled), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendCheckoutRequest(SendCheckoutRequestEvent event) {
        Params params = checkoutParams(getIntent());
        params.put("api", CoreState.Instance().getPaymentController().getApi().name().toLowerCase(Locale.US));
        if (event.getParams() != null) {
            params.put(event.getParams());
        }
        request(event.getDirective().getAction(), params, event.getEventHandler());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendManualEntryRequest(SendManualEntryRequestEvent event) {
        Directive directive = event.getDirective();
        Params params = new Params();
        if (directive != null && directive.getParams() != null) {
            params.put(directive.getParams());
        }
        params.put("checkout_id", event.getCheckoutResponseData().getCheckoutId());
        params.put("card", event.getRequestData());
        request(directive != null ? directive.getAction() : ACTION_MANUAL_ENTRY, params, event.getEventHandler());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompleteTransaction(CompleteTransactionEvent event) {
        if (event.getStatus() == TransactionStatus.SUCCESSFUL) {
            mTransactionCode = event.getTransactionId();
            sendAffiliateResponse(this, RESULT_CODE_SUCCESSFUL, "Transaction successful.", false);
        } else {
            String message = event.getResultString();
            sendAffiliateResponse(this, RESULT_CODE_TRANSACTION_FAILED,
                    message != null ? message : getString(R.string.sumup_transaction_failed), false);
        }
    }

    /**
     * Calls the gateway with the SDK's JSON-RPC client (off the main thread): the method and its
     * parameters, to the gateway's payment API. A failed call comes back as an error reply.
     */
    private JSONObject call(String method, Params params) {
        JSONObject json;
        try {
            json = new JSONObject(mJsonHelper.toJsonString(params != null ? params : new Params()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        rpcAction action = new rpcAction(method, json, TARGET_API, CoreState.getApiTransactionGatewayUrl());
        return CoreState.Instance().get(JsonRpcHttpClient.class).callObject(action);
    }

    /**
     * Sends a checkout step to the gateway; the handler gets the reply on the main thread.
     */
    private void request(final String method, final Params params, final RpcEventProgressHelper.RpcEventHandler handler) {
        mGateway.execute(new Runnable() {
            @Override
            public void run() {
                final rpcEventCheckout event = new rpcEventCheckout(call(method, params));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && handler != null) {
                            handler.onRpcEvent(event);
                        }
                    }
                });
            }
        });
    }

    /** Sends the directive to the gateway and shows the reply on the main thread. */
    private void send(final Directive directive) {
        mGateway.execute(new Runnable() {
            @Override
            public void run() {
                final rpcEvent reply = new rpcEvent(call(directive.getAction(), directive.getParams()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(reply);
                    }
                });
            }
        });
    }

    private void show(rpcEvent reply) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        RpcResult result = null;
        String error = reply.getPrintableErrorMessage();
        if (reply.isSuccessful()) {
            try {
                result = mJsonHelper.parseResult(reply.getResultObject().toString());
            } catch (JsonParsingException e) {
                error = getString(R.string.sumup_error_unexpected_response);
            }
        }
        if (result == null) {
            sendAffiliateResponse(this, RESULT_CODE_TRANSACTION_FAILED,
                    error != null ? error : getString(R.string.sumup_transaction_failed), false);
        } else if (result.getScreen() != null) {
            showScreen(result.getScreen());
        } else if (result.getTransactionCode() != null) {
            mTransactionCode = result.getTransactionCode();
            sendAffiliateResponse(this, RESULT_CODE_SUCCESSFUL, "Transaction successful.", false);
        }
    }

    /**
     * An information or card-entry screen takes the place of the screen shown; an application
     * selection comes over it, as the selection leaves itself with back once the choice is posted.
     */
    private void showScreen(Screen screen) {
        if (Screen.TYPE_APPLICATION_SELECTION.equals(screen.getType())) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ApplicationSelectionFragment.newInstance(screen))
                    .addToBackStack(screen.getType())
                    .commit();
        } else {
            Fragment fragment = Screen.TYPE_MANUAL_ENTRY.equals(screen.getType())
                    ? ManualEntryFragment.newInstance(screen) : InformationFragment.newInstance(screen);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * Answers the app that started the checkout and closes it: the response code (1 for success),
     * the message, the transaction code and the app's own transaction id, and whether a receipt
     * was sent.
     */
    public static void sendAffiliateResponse(Activity activity, int responseCode, String message, boolean receiptSent) {
        Intent data = new Intent();
        data.putExtra("smp-result-code", responseCode);
        data.putExtra("smp-message", message);
        data.putExtra("smp-receipt-sent", receiptSent);
        if (activity instanceof LoadSumUpPaymentsActivity) {
            data.putExtra("smp-tx-code", ((LoadSumUpPaymentsActivity) activity).mTransactionCode);
        }
        String foreignId = activity.getIntent().getStringExtra(EXTRA_FOREIGN_TX_ID);
        if (foreignId != null) {
            data.putExtra(EXTRA_FOREIGN_TX_ID, foreignId);
        }
        activity.setResult(responseCode == RESULT_CODE_SUCCESSFUL ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        activity.finish();
    }
}
