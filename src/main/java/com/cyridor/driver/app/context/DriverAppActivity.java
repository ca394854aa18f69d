/*
 * Registers the activity with the app's activity tracker from create to destroy, and with the
 * pending rating manager while resumed. It also re-initialises the shared context utilities on
 * create and resume. Key presses are mapped to actions through the session's key map, and the
 * alarm action is handled here. The job-finish dialog pauses an active quanetro controller, works
 * out whether to hide the fare and ask for payment, and passes both flags to the payment manager
 * on OK.
 */
package com.cyridor.driver.app.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.jobs.AlarmController;
import app.dispatch3.HailedJob;
import app.keys.KeyAction;
import app.rentenex.QuanetroController;
import app.activity.ActivityTracker;
import utils.ContextUtils;

public class DriverAppActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextUtils.init(this.getBaseContext());

        // getAdManager returns null when the application is not a DriverApp, hence this check and
        // the one in onDestroy.
        ActivityTracker adManager = this.getAdManager();
        if (adManager != null)
            adManager.push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker adManager = this.getAdManager();
        if (adManager != null)
            adManager.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        DriverApp app = ((DriverApp) this.getApplication());

        for (KeyAction action : app.getSessionManager().getKeyMap().getActions(keyCode, event)) {

            switch (action) {
                case ALARM:
                    // Only the initial press raises an alarm, but repeats are still consumed by
                    // returning true. The first mapped ALARM action therefore ends the loop, and
                    // the key never reaches the default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        AlarmController alarmController = ((DriverApp) this.getApplication()).getAlarmController();
                        if (alarmController != null)
                            alarmController.createAlarm();
                    }
                    return true;

                default:
                    break;

            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Plain cast: passing any other Activity throws ClassCastException.
     */
    public static DriverAppActivity fromActivity(Activity activity) {
        return (DriverAppActivity) activity;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ContextUtils.init(this.getBaseContext());

        // The resumed activity is where a pending passenger rating is offered.
        if (this.getApplication() instanceof DriverApp)
            DriverApp.fromActivity(this).getPendingRatingManager().activities.add(this);
    }

    @Override
    protected void onPause() {
        if (this.getApplication() instanceof DriverApp)
            DriverApp.fromActivity(this).getPendingRatingManager().activities.remove(this);
        super.onPause();
    }

    public ActivityTracker getAdManager() {
        Application application = this.getApplication();
        if (application instanceof DriverApp) {

            DriverApp app = (DriverApp) application;

            return app.getActivityTracker();
        }
        return null;
    }

    public void showJobFinishDialog() {

        final DriverApp driverApp = DriverApp.fromActivity(this);

        final HailedJob job = driverApp.getJobController().getActiveJob();

        //ensure if metering, that we pause
        QuanetroController quanetro = driverApp.getDriverStateHub().getQuanetro();

        if (quanetro != null && quanetro.isActive()) quanetro.sendCommand(QuanetroController.ControlCommand.PAUSE);

        boolean hideFare = false;

        // Example: without permission 1, payment type 0 or -1 hides the fare. For type 10, the
        // matching payment option's hide_fare can also turn hiding on, but never off, since it is
        // ORed in.
        if (driverApp.getSessionManager().getPermissions().has(1) == false) {

            if (job.getExtra().paymentType == 0 || job.getExtra().paymentType == -1) {
                hideFare = true;
            }

        }

        if (job.getExtra().paymentType == 10) {

            PaymentOptions po = driverApp.getJobController().getPaymentOptions();

            if (po != null && po.types != null) {

                PaymentOptions.TypeSetting d = po.types.get(job.getExtra().paymentType);

                if (d != null) {
                    hideFare |= d.hide_fare;
                }

            }

        }

        // Payment is asked for only without permission 64 and only when the fare is shown, so a
        // hidden fare always suppresses the prompt.
        boolean askPayment = !driverApp.getSessionManager().getPermissions().has(64);
        askPayment = askPayment && !hideFare;

        // Copies that never change, so the anonymous OK handler can capture them.
        boolean hideFareFinal = hideFare;
        boolean askPaymentFinal = askPayment;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string._job_finish_dialog_title);
        builder.setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // job is read when the dialog is built, so OK starts payment for that job even if
                // the active job changes while the dialog is open.
                driverApp.getPaymentManager().startPaymentFlow(job.jobId, askPaymentFinal, hideFareFinal);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
