/*
 * Runs the cashier payment screen for one client of one job. onCreate reads ids and flags from the
 * intent and looks up that client's payment, finishing at once if either is missing. It then picks
 * the fast or regular flow handler, calls init, registers job and session listeners, runs prepare
 * (new payments only), begin and refresh, and registers with the payment manager. The flow calls
 * back here to show fragments, number pads and dialogs and to launch card or signature activities,
 * whose results return through onActivityResult. Job, session and payment events lead to
 * finishIfDone, which closes the screen once the work is over.
 */
package com.cyridor.driver.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.payment.cashier.CashierEditCostFragment;
import app.payment.cashier.CashierEditPayFragment;
import app.payment.cashier.NumberPadFragment;

import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareComponentTypes;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.cardpay.activity.CardPayRequestActivity;
import com.cyridor.driver.payment.card.CardInHandActivity;
import com.cyridor.driver.payment.card.CardPaymentHandler;
import com.cyridor.driver.payment.signature.AccountSignatureActivity;

import app.dispatch3.Job;

import app.payment.FareComponentHolder;

import app.jobs.JobController;
import app.jobs.SessionManager;

import json.JsonException;
import json.JsonObject2;

import app.money.MoneyFormat;

import payment.ClientPayment;

import app.serialize.CrashReporter;

import java.util.HashMap;

public class CashierPaymentActivity extends DriverAppActivity
        implements CashierPaymentManager.PaymentListener, JobController.StateListener, SessionManager.SessionListener {

    /**
     * The extra keys must match those onCreate reads. A missing job id there defaults to 0, which
     * makes the activity finish.
     */
    public static Intent createIntent(
            Context context, long jobId, long clientId, boolean newPayment, boolean fastFlow) {
        Intent intent = new Intent(context, CashierPaymentActivity.class);
        intent.putExtra("job_id", jobId);
        intent.putExtra("client_id", clientId);
        intent.putExtra("new_payment", newPayment);
        intent.putExtra("fast_flow", fastFlow);
        return intent;
    }

    /**
     * Receives an amount entered on the number pad as a double, such as 12.50.
     */
    public interface AmountListener {
        void onAmount(double amount);
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the activity
     * (the main thread). onPaymentFinished posts to it, and getHandler shares it.
     */
    private Handler handler = new Handler();
    /**
     * Holds one listener at a time. showNumpad replaces it, and onAmountEntered drops the amount
     * when none is set.
     */
    private AmountListener amountListener = null;
    /**
     * Maps each caller's "what" id to its open dialog. It is read and changed only inside
     * runOnUiThread, so all access happens on one thread.
     */
    private HashMap<Integer, ProgressDialog> progressDialogs = new HashMap<>();
    /**
     * Set in onCreate, and non-null whenever onCreate did not finish early.
     */
    private ClientPayment payment;
    /**
     * The fast or regular flow, chosen by the fast_flow extra. It stays null when onCreate
     * finishes early.
     */
    private CashierPaymentHandler paymentFlow;
    private DriverApp app;
    private long jobId, clientId;
    private boolean newPayment, fastFlow;

    private void setAmountListener(AmountListener listener) {
        this.amountListener = listener;
    }

    /**
     * Replaces whatever is in the container and records the change on the back stack under the
     * tag, so Back returns to the previous fragment. The fade is used only when the manager
     * already holds fragments, so the first screen appears without a transition.
     */
    public void showFragment(Fragment fragment, String tag, int containerId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Keeps this fragment instance across configuration changes such as rotation.
        fragment.setRetainInstance(true);

        if (fm.getFragments() != null && fm.getFragments().size() > 0) {  // if we were here before
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        transaction.replace(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        // Commit the transaction
        transaction.commit();
    }

    public void requestAmount(
            long defaultValue, String title, String subtitle, AmountListener listener) {
        paymentFlow.requestAmount(defaultValue, title, subtitle, listener);
    }

    /**
     * Adds the pad on top of the container instead of replacing its content, and puts it on the
     * back stack, so Back removes only the pad. commit only schedules the transaction, so the
     * listener set right after is in place before the pad can report an amount.
     */
    public void showNumpad(
            long defaultValue,
            String title,
            String subtitle,
            AmountListener listener,
            int containerId) {
        Fragment numpad =
                NumberPadFragment.newInstance(
                        defaultValue, payment.canPayZeroCompany(), title, subtitle, true);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        numpad.setRetainInstance(true);

        if (fm.getFragments() != null && fm.getFragments().size() > 0) {  // if we were here before
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        transaction.add(containerId, numpad, "CashierNumpadFragment");
        transaction.addToBackStack("CashierNumpadFragment");
        // Commit the transaction
        transaction.commit();

        this.setAmountListener(listener);
    }

    /**
     * Delegates to the flow handler, which decides where and how the fragment is shown.
     */
    public void addFragment(Fragment fragment, String tag) {
        this.paymentFlow.addFragment(fragment, tag);
    }

    /**
     * Lets flow code post work to the main thread.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Scans the fare components in order and opens a pad for the first trip_meter or trip_flat
     * component whose sub is still 0 and that has an editor. At most one pad opens per call, and
     * nothing happens when no component qualifies.
     */
    public void showFareComponentNumpad (int containerId) {
        for (FareComponent fc : payment.getFare().comps) {
            FareComponentTypes type = FareComponentTypes.getForId(fc.id);
            if ((type == FareComponentTypes.trip_meter || type == FareComponentTypes.trip_flat)
                    && fc.sub == 0) { // not filled in yet
                FareComponentHolder fch = payment.getEditorForType(type);

                if (fch != null) {
                    // The title is the meter or flat-rate string, chosen by type. The subtitle is
                    // the formatted sub, prefixed with "~ " only for the meter.
                    showNumpad(
                            fc.sub,
                            getString(
                                    type == FareComponentTypes.trip_meter
                                        ? R.string.taxameter
                                        : R.string.flat_rate),
                            (type == FareComponentTypes.trip_meter ? "~ " : "")
                                    + MoneyFormat.formatTwo(fc.sub),
                            new AmountListener() {
                                @Override
                                public void onAmount(double amount) {
                                    // Entered amounts are scaled by 1000 and rounded. For
                                    // example, 12.50 gives 12500, and 12.3456 gives 12346.
                                    fch.setAmount(Math.round(amount * 1000));
                                    // The payment manager is told about this job only after the
                                    // editor holds the new amount.
                                    app.getPaymentManager()
                                            .onPaymentDone(jobId);
                                }
                            },
                            containerId);
                    // Stops after the first match so only one pad is opened.
                    return;
                }
            }
        }
    }

    /**
     * The lookup and removal run on the UI thread, after any showProgress posted before, so the
     * dialog that call opens is found; a missing dialog is skipped.
     */
    public void dismissProgress(final int what) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog mpd = progressDialogs.remove(what);
                        if (mpd != null) {
                            mpd.dismiss();
                        }
                    }
                });
    }

    /**
     * Request code 1234 lets onActivityResult show an error when the card-in-hand screen reports
     * activity_not_found.
     */
    public void startCardInHand(long amount, CardPaymentHandler.PaymentProvider provider) {
        Intent intent = CardInHandActivity.newIntent(this, jobId, clientId, amount, provider);
        startActivityForResult(intent, 1234);
    }

    /**
     * Code 1235 has no case in onActivityResult here, so its result reaches only the flow handler.
     */
    public void startCardPay(long amount) {
        Intent intent = CardPayRequestActivity.createIntent(this, jobId, clientId, amount);
        startActivityForResult(intent, 1235);
    }

    /**
     * Code 1236 lets onActivityResult turn a signed result into a payment entry.
     */
    public void startAccountSignature(long amount) {
        Intent intent = AccountSignatureActivity.newIntent(this, jobId, clientId, amount, -1L);
        startActivityForResult(intent, 1236);
    }

    /**
     * Called with the pad's result. It forwards to the listener that showNumpad stored, if any.
     */
    public void onAmountEntered(double amount) {
        if (amountListener != null) {
            amountListener.onAmount(amount);
        }
    }

    /**
     * Like showFragment but adds no back stack entry, so Back does not return to the fragment it
     * replaced.
     */
    protected void replaceFragment(Fragment fragment, String tag, int containerId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        fragment.setRetainInstance(true);

        if (fm.getFragments() != null && fm.getFragments().size() > 0) {  // if we were here before
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        transaction.replace(containerId, fragment, tag);
        transaction.commit();
    }

    /**
     * Done means no session, a driver status of 2, or a job that is unknown or no longer active.
     * The job lookup runs only when the first two checks did not already decide.
     */
    public void finishIfDone() {
        boolean isDone = !app.getSessionManager().hasSession()
                || app.getJobController().getDriverStatus() == 2;

        if (!isDone) {
            Job job = app.getJobManager().getJob(jobId);
            if (job == null || !job.isActive()) {
                isDone = true;
            }
        }

        if (isDone) {
            finish();
        }
    }

    /**
     * Can be called from any thread, because the dialog is built on the UI thread. The OK handler
     * is empty, since the button closes the dialog by itself.
     */
    public void showErrorDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new AlertDialog.Builder(CashierPaymentActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .setCancelable(true)
                        .show();
            }
        });
    }
    /**
     * On the UI thread, any dialog already open under the same id is dismissed before a new
     * indeterminate, non-cancelable one is shown. Each id therefore maps to at most one open
     * dialog.
     */
    public void showProgress(final int what, final String title, final String message) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog prevProgress = progressDialogs.get(what);
                        if (prevProgress != null) {
                            prevProgress.dismiss();
                        }

                        ProgressDialog progress =
                                ProgressDialog.show(
                                        CashierPaymentActivity.this, title, message, true, false);

                        progressDialogs.put(what, progress);
                    }
                });
    }

    /**
     * Ignores other jobs. The refresh is posted to the main-thread handler, so it runs there
     * whatever thread the manager calls from.
     */
    @Override
    public void onPaymentFinished(long jobId) {
        if (jobId == this.jobId) {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            paymentFlow.refresh();
                        }
                    });
        }
    }

    /**
     * On any job controller state change, checks whether to finish first, then notifies the
     * payment manager for this job.
     */
    @Override
    public void onStateChanged(int state, Object ref) {
        finishIfDone();
        app.getPaymentManager().onPaymentDone(jobId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234) {

            // A successful card-in-hand result needs no work here; the flow handler still receives
            // it below.
            if (resultCode == Activity.RESULT_OK) {
                // nothing
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    String reason = data.getStringExtra("reason");
                    // Only a cancel that carries reason activity_not_found (case-insensitive)
                    // shows the error. Other cancels pass silently.
                    if (reason != null && reason.equalsIgnoreCase("activity_not_found")) {
                        showErrorDialog(
                                getString(R.string._open_card_present_failed_title),
                                getString(R.string._open_card_present_failed_message));
                    }
                }
            }
        } else if (requestCode == 1236) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    AccountSignatureActivity.SignatureResult result =
                            AccountSignatureActivity.readResult(data);
                    // The signed amount becomes a payment entry labelled with the Signed string,
                    // whose reference id is the signature id.
                    PaymentEntry entry =
                            PaymentTypeResolver.createPaymentEntry(
                                    this,
                                    10,
                                    result.amount,
                                    getString(R.string.Signed));
                    entry.ref.id = result.id;
                    // create a data object containing the signature details
                    JsonObject2 dataOut = new JsonObject2();
                    // The reference data becomes JSON shaped like
                    // {"signature":{"id":...,"hash":...}}. If building it throws, the error is
                    // logged and the entry is still added without that data.
                    try {
                        JsonObject2 signatureDataOut = new JsonObject2();
                        signatureDataOut.put("id", result.id);
                        signatureDataOut.put("hash", result.filerefHash);
                        dataOut.put("signature", signatureDataOut);
                        entry.ref.data = dataOut.toString();
                    } catch (JsonException e) {
                        CrashReporter.logException(e);
                    }

                    payment.addPaymentEntry(entry);
                }
            }
        }

        // Every result, including the codes handled above, is also forwarded to the flow handler
        // and then to the superclass.
        paymentFlow.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back proceeds only if each edit fragment present agrees. The cost fragment's handleBack must
     * return true, and only then is the pay fragment's saveAmount asked. A false from either keeps
     * the screen.
     */
    @Override
    public void onBackPressed() {
        CashierEditCostFragment costFragment =
                (CashierEditCostFragment)
                        getSupportFragmentManager().findFragmentByTag("CashierCostEditPaymentFragment");

        if (costFragment == null || costFragment.handleBack()) {
            CashierEditPayFragment payFragment =
                    (CashierEditPayFragment)
                            getSupportFragmentManager().findFragmentByTag("CashierPayEditPaymentFragment");

            if (payFragment == null || payFragment.saveAmount()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DriverApp) this.getApplicationContext();

        // Missing extras give job and client id 0, new_payment true and fast_flow false.
        jobId = getIntent().getLongExtra("job_id", 0);
        clientId = getIntent().getLongExtra("client_id", 0);
        newPayment = getIntent().getBooleanExtra("new_payment", true);
        fastFlow = getIntent().getBooleanExtra("fast_flow", false);

        // A positive job id and a payment state for it are both required. Otherwise finish() runs
        // and no listener is registered.
        if (jobId > 0 && app.getPaymentManager().getState(jobId) != null) {
            payment = app.getPaymentManager().getState(jobId).getClientStatus(clientId);
            // A state without this client's payment also finishes at once.
            if (payment == null) {
                this.finish();
                return;
            }

            if (fastFlow) {
                paymentFlow = new CashierFastPresenter();
            } else {
                paymentFlow = new RegularCashierFragment();
            }

            // init must come before any other flow call, because the flow's getters return null
            // until it has run.
            this.paymentFlow.init(app, this, payment);

            app.getJobController().addListener(this);
            app.getSessionManager().addListener(this);

            // prepare runs only for a new payment, while begin and refresh run on every creation.
            if (newPayment) {
                paymentFlow.prepare();
            }
            paymentFlow.begin();
            paymentFlow.refresh();

            // Registers the activity with the payment manager last, once the flow is initialised
            // and refreshed.
            app.getPaymentManager().setActivity(this);
        } else {
            this.finish();
        }
    }

    /**
     * Undoes the listener registrations from onCreate and tells the payment manager this activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        app.getJobController().removeListener(this);
        app.getSessionManager().removeListener(this);
        app.getPaymentManager().onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Payment listening follows the visible lifecycle: removed here and added back in
        // onResume.
        app.getPaymentManager().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.getPaymentManager().addListener(this);
        // Refreshes on resume to pick up payment changes missed while paused.
        paymentFlow.refresh();
    }

    @Override
    public void onEvent(int event, Object data) {
        finishIfDone();
    }
}
