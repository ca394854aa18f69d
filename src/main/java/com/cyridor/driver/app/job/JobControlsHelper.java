/*
 * Drives a row of job-step buttons (callout, wait, pob, clear, deliver, cancel, reject) for the
 * job that JobSupplier returns. The constructor binds the buttons, builds a JobControlRules
 * checker from session settings, reads the strict-states toggle and attaches click handlers.
 * refresh then recomputes which actions are permitted from the job's state, its stop times, the
 * last location fix and the rule checks, and it restyles, shows or hides each button. Location,
 * status and job-state callbacks lead into refresh; the last two are posted to the handler thread.
 * Click handlers act on the flags and position stored by the latest refresh.
 */
package com.cyridor.driver.app.job;

import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.config.menu.JobButton;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import app.dispatch3.HailedJob;
import app.dispatch3.Job;
import app.driverstate.DriverStateHub;
import app.geo.LastFix;
import app.geo.LocationSource;
import app.jobs.JobController;
import app.jobs.JobManager;
import app.jobs.SessionManager;
import app.rentenex.InAppQuanetro;
import app.rentenex.QuanetroController;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobControlsHelper implements LocationSource.UpdateListener, JobController.StateListener, JobManager.Listener{

    private static final Logger log = LoggerFactory.getLogger("JobControls");

    /**
     * Button fields are package-private so that JobControlsHelper_ViewBinding can assign and clear
     * them.
     */
    @BindView(R.id.callout_button)
    Button calloutButton;

    @BindView(R.id.wait_button)
    Button waitButton;

    @BindView(R.id.pob_button)
    Button pobButton;

    @BindView(R.id.pob_split_button)
    Button pobSplitButton;

    @BindView(R.id.clear_button)
    Button clearButton;

    @BindView(R.id.delivered_button)
    Button deliveredButton;

    @BindView(R.id.canceljob_button)
    Button cancelJobButton;

    @BindView(R.id.rejectjob_button)
    Button rejectJobButton;

    private View rootView;

    /**
     * Optional; when it is null, the final visibility pass in refresh is skipped.
     */
    private JobControlPolicy controlPolicy;
    private JobSupplier jobSupplier;
    private DriverApp app;
    JobControlRules ruleChecker;
    private DriverAppActivity activity;

    /**
     * Computed in refresh only when a location fix and a job with a route are both present;
     * otherwise it keeps its previous value, starting from false.
     */
    private boolean clearingAllowed = false;
    /**
     * Set by each refresh that has a job; the cancel button reads it, so a tap uses the verdict of
     * the last refresh.
     */
    private boolean cancelAllowed = false;

    /**
     * Created on the constructing thread, so posted callbacks and the 15-second close retry run on
     * that thread's looper.
     */
    private Handler handler = new Handler();

    private long lastUpdateMs = 0;
    /**
     * Copy of cancelAllowed taken at the end of each refresh that reaches that point; a refresh
     * with no job returns early and leaves it unchanged.
     */
    private boolean lastCancelAllowed = false;

    /**
     * Stays false unless the config holds a STRICT_STATES toggle; while it is false,
     * isControlAllowed permits everything.
     */
    boolean strictStates = false;

    public interface JobSupplier {
        HailedJob getJob();
    }

    // Builds a snapshot of stop-timestamp fields for the given job
    // when cancelling was not allowed at the last refresh.
    private void recordTimestamps(HailedJob job) {
        if (!lastCancelAllowed) {
            HashMap<String,String> timestamps = new HashMap<>();
            try {
                timestamps.put("A Time Arrived", Long.toString(job.stopTimes.arrival));
                timestamps.put("A Time Picked Up", Long.toString(job.stopTimes.pickup));
            } catch (Throwable e) {
                // ignore
            }
            try {
                timestamps.put("A Job Queue Timestamp", Long.toString(app.getJobController().getLastTimestamp()));
            } catch (Throwable e) {
                // ignore
            }
            try {
                timestamps.put("A Server Time Ms", Long.toString(SessionManager.serverTimeMillis()));
            } catch (Throwable e) {
                // ignore
            }
            try {
                timestamps.put("A Last Update Ms", Long.toString(lastUpdateMs));
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Applied after all other rules; a control it rejects is hidden rather than greyed out.
     */
    public interface JobControlPolicy{
        public boolean isAllowed(JobButton.JobControl control, HailedJob job);
    }

    public JobControlsHelper(DriverAppActivity activity, DriverApp app, View root, JobSupplier jobSupplier, JobControlPolicy controlPolicy){
        // Binding must come first, because setupButtons dereferences the button fields, which are
        // null until bound.
        ButterKnife.bind(this, root);
        this.rootView = root;

        this.activity = activity;
        this.app = app;
        this.jobSupplier = jobSupplier;
        this.controlPolicy = controlPolicy;
        this.ruleChecker = JobControlRules.create(
                app.getSessionManager().getDriverAppConfig(),
                app.getSessionManager().getSettings().jobRules,
                app.getSessionManager().getSettings().usesRouteManager() ? 200 : -1);

        DriverAppConfig.FeatureToggle toggle = app.getSessionManager().getDriverAppConfig().features.toggles.get(DriverAppConfig.AppFeature.STRICT_STATES);
        if(toggle != null) {
            this.strictStates = toggle.enabled;
        }

        setupButtons();
    }
    /**
     * With strict states on, pob needs state 2 or later or a recorded arrival, and clearing and
     * deliver need state 3 or later or a recorded pickup; every other control passes. Example:
     * state 1 with arrival 0 blocks pob, while state 1 with an arrival set allows it.
     */
    private boolean isControlAllowed(HailedJob job, JobButton.JobControl control) {
        if(!strictStates){
            return true;
        }
        switch (control)
        {
            case pob:
                if(job.state.state < 2 && job.stopTimes.arrival == 0) {
                    return false;
                }
                return true;
            case clearing:
            case deliver:
                if(job.state.state < 3 && job.stopTimes.pickup == 0) {
                    return false;
                }
                return true;
        }
        return true;
    }

    /**
     * Takes the job offline when a job exists, clearing is not permitted and the shift is active;
     * refresh calls this, so it reruns on every refresh that meets those conditions.
     */
    private void autoCloseJob(){
        Job job = jobSupplier.getJob();
        if(job != null && !clearingAllowed && app.getJobController().isShiftActive()){
            app.getJobController().setOnline(job.jobId, false);
        }
    }

    private void setupButtons(){

        // The numbers are the job states each button requests: callout 1, wait 2, and both pob
        // buttons 3.
        bindControl(calloutButton, 1, JobButton.JobControl.callout);

        bindControl(waitButton, 2, JobButton.JobControl.wait);

        bindControl(pobButton, 3, JobButton.JobControl.pob);

        bindControl(pobSplitButton, 3, JobButton.JobControl.pob);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Job job = jobSupplier.getJob();
                if(job != null){
                    // In state 3 with clearing allowed, Clear sets online status to the opposite
                    // of the shift: an active shift gives setOnline(jobId, false), an inactive one
                    // gives true. Otherwise it requests state 3, like the pob buttons.
                    if(clearingAllowed && job.state.state == 3){
                        app.getJobController().setOnline(job.jobId, !app.getJobController().isShiftActive());

                        return;
                    }
                    app.getJobController().setJobModeNoLocation(job.jobId, 3, JobController.MeterStartMode.MANUAL);

                }

            }
        });


        deliveredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeliverClicked();
            }
        });

        cancelJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HailedJob job = jobSupplier.getJob();
                if(job != null){
                    recordTimestamps(job);
                    // Uses cancelAllowed from the last refresh; a tap while it is false does
                    // nothing.
                    if(cancelAllowed){
                        app.getJobController().showCancelDialog(activity, job.jobId);
                    }
                }
            }
        });

        // Reject has no rule or strict-state check here; refresh decides whether the button is
        // visible.
        rejectJobButton.setOnClickListener((v)->{
            Job job = jobSupplier.getJob();
            if(job != null) {
                app.getJobController().confirmRejectJob(activity, job.jobId);
            }
        });


    }

    /**
     * Checks run in order: the strict-state rule, then the rule checker (whose failure shows the
     * too-far toast), then the meter notice and payment.
     */
    private void onDeliverClicked() {
        HailedJob job = jobSupplier.getJob();

        if(job == null || !isControlAllowed(job, JobButton.JobControl.deliver)) {
            return;
        }

        // The position comes from latLngHolder as last filled by refresh, not from a fresh fix.
        if(!ruleChecker.canPerform(JobButton.JobControl.deliver, job, latLngHolder.getPosition())) {
            Toast.makeText(activity, activity.getString(R.string.too_far_from_delivery), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            DriverStateHub bookingState = app.getDriverStateHub();
            QuanetroController activeMeter = bookingState == null ? null : bookingState.getActiveController();
            // Only the in-app quanetro is told the trip ended. With no booking state or another
            // controller, this goes straight to payment.
            if (activeMeter instanceof InAppQuanetro) {
                ((InAppQuanetro) activeMeter).announceTripEnd();
            }
            app.getJobController().finishJobPayment(activity, job.jobId, false);
        } catch (JobController.JobStateException e) {
            e.printStackTrace();
            // When the controller rejects the state change, refresh redraws the buttons from the
            // job's current state.
            refresh();
        }
    }

    @Override
    public void onProviderStatusChanged(){

    }

    @Override
    public void onStatusChanged(final int status){
        // Posting runs the refresh on the handler's thread rather than the caller's; only status 1
        // triggers it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(status == 1){
                    refresh();
                }
            }
        });
    }

    @Override
    public void onStateChanged(final int type, Object data){
        // Same posting pattern; only change type 1 refreshes, and other types are dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case 1:
                        refresh();
                        break;
                }
            }
        });
    }

    /**
     * Each tap passes three gates in order: a job is present, the strict-state rule holds, and the
     * rule checker passes at the last stored position. A failed rule check shows the too-far
     * toast; a failed strict-state check does nothing.
     */
    public void bindControl(Button button, int desiredNewState, JobButton.JobControl control){
        final int dns = desiredNewState;
        final JobButton.JobControl fcontrol = control;
        button.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                HailedJob job = jobSupplier.getJob();
                if(job != null){
                    if(isControlAllowed(job, fcontrol)) {
                        if (ruleChecker.canPerform(fcontrol, job, latLngHolder.getPosition())) {
                            // With the route manager, the state request goes to the auto-state
                            // manager instead of being set on the job directly.
                            if (app.getSessionManager().getSettings().usesRouteManager()) {
                                app.getJobAutoStateManager().requestState(dns);
                            } else {
                                app.getJobController().setJobModeNoLocation(job.jobId, dns, JobController.MeterStartMode.MANUAL);
                            }
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.too_far_away), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }



    /**
     * Holds the position copied from the last location fix in refresh; click handlers and rule
     * checks read it.
     */
    private LastFix latLngHolder = new LastFix();

    @Override
    public void onLocationChanged(Location location) {
        refresh();
    }

    private float distanceToJob = 0;

    /**
     * Every button is first made visible and then hidden again by later steps, so visibility never
     * carries over from a previous refresh. Without a job, the root view is hidden and the method
     * returns before lastCancelAllowed, lastUpdateMs and the policy pass are updated.
     */
    public void refresh(){
        calloutButton.setVisibility(View.VISIBLE);
        waitButton.setVisibility(View.VISIBLE);
        pobButton.setVisibility(View.VISIBLE);
        pobSplitButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        deliveredButton.setVisibility(View.VISIBLE);
        cancelJobButton.setVisibility(View.VISIBLE);
        rejectJobButton.setVisibility(View.VISIBLE);

        Location pos = app.getLocationSource().getLastLocation();
        // With no fix, the stored position, distanceToJob and clearingAllowed keep their last
        // values.
        if(pos != null){
            latLngHolder.getPosition().lat = pos.getLatitude();
            latLngHolder.getPosition().lon = pos.getLongitude();
            HailedJob job = jobSupplier.getJob();
            if(job != null && job.route != null) {
                distanceToJob = job.route.to.hasCoordinates() ? latLngHolder.distanceTo(job.route.to) : 0;
                clearingAllowed = isControlAllowed(job, JobButton.JobControl.clearing) && ruleChecker.canPerform(JobButton.JobControl.clearing, job, latLngHolder.getPosition());
                autoCloseJob();
            }
        }

        HailedJob job = jobSupplier.getJob();
        if(job == null){
            rootView.setVisibility(View.GONE);
            return;
        }else{
            int state = 0;
            // An inactive job keeps the root hidden, though the buttons below are still styled.
            rootView.setVisibility(job.isActive() ? View.VISIBLE : View.GONE);
            autoCloseJob();

            state = job.state.state;

            boolean waitEnabled = isControlAllowed(job, JobButton.JobControl.wait) && ruleChecker.canPerform(JobButton.JobControl.wait, job, latLngHolder.getPosition());
            boolean pobEnabled = isControlAllowed(job, JobButton.JobControl.pob) && ruleChecker.canPerform(JobButton.JobControl.pob, job, latLngHolder.getPosition());
            // canCloseJob gates both deliver and cancel; when it is false, a retry is scheduled at
            // the end.
            boolean physicalClose = app.getJobController().canCloseJob(job.jobId, false);
            boolean deliverEnabled = isControlAllowed(job, JobButton.JobControl.deliver) && physicalClose && ruleChecker.canPerform(JobButton.JobControl.deliver, job, latLngHolder.getPosition());
            boolean shiftActive = app.getJobController().isShiftActive();
            cancelAllowed = physicalClose && ruleChecker.canPerform(JobButton.JobControl.cancel, job, latLngHolder.getPosition());
            // Feature flag 8192 forbids cancelling once state 3 is reached or a pickup time
            // exists, overriding the rule checker.
            if(app.getSessionManager().getSettings().hasFeature(8192) && (state >= 3 || job.stopTimes.pickup != 0)) {
                cancelAllowed = false;
            }

            // Defaults before the state switch: permitted buttons are blue, others grey, and all
            // text is white. The switch then highlights the current state's button in white with
            // black text.
            this.calloutButton.setBackgroundResource(R.drawable.button_rounded_blue);
            this.waitButton.setBackgroundResource(waitEnabled ? R.drawable.button_rounded_blue : R.drawable.button_rounded_grey);
            this.pobButton.setBackgroundResource(pobEnabled ? R.drawable.button_rounded_blue : R.drawable.button_rounded_grey);
            this.pobSplitButton.setBackgroundResource(R.drawable.button_rounded_blue_left);
            this.clearButton.setBackgroundResource(R.drawable.button_rounded_blue_right);
            this.deliveredButton.setBackgroundResource(deliverEnabled ? R.drawable.button_rounded_blue : R.drawable.button_rounded_grey);
            this.cancelJobButton.setBackgroundResource(cancelAllowed ? R.drawable.button_rounded_blue : R.drawable.button_rounded_grey);
            this.rejectJobButton.setBackgroundResource(R.drawable.button_rounded_blue);

            Resources res = activity.getResources();
            int white_color = res.getColor(R.color.white);
            this.calloutButton.setTextColor(white_color);
            this.waitButton.setTextColor(white_color);
            this.pobButton.setTextColor(white_color);
            this.pobSplitButton.setTextColor(white_color);
            this.clearButton.setTextColor(white_color);
            this.deliveredButton.setTextColor(white_color);
            this.cancelJobButton.setTextColor(white_color);

            // The single pob button shows by default; the split pob/clear pair appears only in
            // state 3 below.
            pobButton.setVisibility(View.VISIBLE);
            pobSplitButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);

            // Reject is shown only with feature flag 524288 and only before state 3 and before any
            // pickup time.
            if( !app.getSessionManager().getSettings().hasFeature(524288) || job.state.state >= 3 || job.stopTimes.pickup != 0) {
                rejectJobButton.setVisibility(View.GONE);
            }

            int black_color = res.getColor(R.color.black);
            switch (state) {
                case 1:
                    this.calloutButton.setBackgroundResource(R.drawable.button_rounded_white);
                    this.calloutButton.setTextColor(black_color);
                    break;
                case 2:
                    waitButton.setBackgroundResource(R.drawable.button_rounded_white);
                    waitButton.setTextColor(black_color);
                    break;
                case 3:

                    pobButton.setBackgroundResource(R.drawable.button_rounded_white);
                    pobButton.setTextColor(black_color);

                    // In state 3, the split pair replaces the single pob button when the shift is
                    // active or clearing is allowed. A red clear button takes priority for an
                    // active shift; yellow marks clearing allowed without one.
                    if(shiftActive || clearingAllowed){
                        pobSplitButton.setBackgroundResource(R.drawable.button_rounded_white_left);
                        pobSplitButton.setTextColor(black_color);

                        pobButton.setVisibility(View.GONE);
                        pobSplitButton.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.VISIBLE);

                        if(shiftActive){
                            clearButton.setBackgroundResource(R.drawable.button_rounded_red_right_old);
                            clearButton.setTextColor(black_color);

                        }else if(clearingAllowed){
                            clearButton.setBackgroundResource(R.drawable.button_rounded_yellow_right_old);
                            clearButton.setTextColor(black_color);
                        }

                    }

                    break;
            }

            // Removing first keeps at most one retry pending; closeJobUpdater calls refresh, which
            // re-arms this every 15 seconds until the job can be closed or stopCloseJobUpdater
            // runs.
            if(!physicalClose) {
                handler.removeCallbacks(closeJobUpdater);
                handler.postDelayed(closeJobUpdater, 15000);
            }
        }
        lastCancelAllowed = cancelAllowed;
        lastUpdateMs =
                SessionManager.serverTimeMillis();
        // Final pass: a control the policy rejects is hidden regardless of everything above;
        // reject has no case, so the policy cannot hide it.
        if(controlPolicy != null) {
            for(JobButton.JobControl control : JobButton.JobControl.values()) {
                if(!controlPolicy.isAllowed(control, job)) {
                    switch (control) {
                        case pob:
                            pobButton.setVisibility(View.GONE);
                            pobSplitButton.setVisibility(View.GONE);
                            break;
                        case clearing:
                            clearButton.setVisibility(View.GONE);
                            break;
                        case deliver:
                            deliveredButton.setVisibility(View.GONE);
                            break;
                        case callout:
                            calloutButton.setVisibility(View.GONE);
                            break;
                        case wait:
                            waitButton.setVisibility(View.GONE);
                            break;
                        case cancel:
                            cancelJobButton.setVisibility(View.GONE);
                            break;

                    }
                }
            }
        }
    }

    /**
     * Catches Throwable so that a failure inside refresh is logged instead of escaping from the
     * handler callback.
     */
    Runnable closeJobUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                refresh();
                Job job = jobSupplier.getJob();
                if(job != null) {
                    log.info("closeJobUpdater was run");
                } else {
                    log.info("couldn't refresh can close, job is null");
                }
            } catch (Throwable tr) {
                log.error("Couldn't refresh can close job", tr);
            }
        }
    };

    /**
     * Without this call, the 15-second refresh cycle keeps running for as long as canCloseJob
     * stays false.
     */
    public void stopCloseJobUpdater(){
        handler.removeCallbacks(closeJobUpdater);
    }


}
