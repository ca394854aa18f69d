/*
 * Shows the selected job in a driver screen and wires the buttons that act on it. setHost gets the
 * app services from the host, builds 24 hidden stop rows under the pickup row and attaches every
 * click handler, so it must run before handleSelection, onLocationChanged or any click.
 * handleSelection loads the job for a schedule entry into currentJob, passes it to JobInfoUpdater
 * and sets which buttons show for the job's status and the session config. Dialogs are built by
 * numeric id in createDialog, and results of launched activities come back through
 * handleActivityResult. Location fixes update the pickup distance and are passed on to
 * JobControlsHelper.
 */
package com.cyridor.dispatch.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.config.menu.JobButton;
import com.cyridor.common.data.payment.PaymentOptions;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.AddAccountToJobActivity;
import com.cyridor.dispatch.activity.CurrentJobActivity;
import com.cyridor.dispatch.activity.DestinationSelectActivity;
import com.cyridor.dispatch.activity.PlacesSearchActivity;
import com.cyridor.dispatch.activity.SignatureActivity;
import com.cyridor.dispatch.activity.util.JobInfoUpdater;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.job.JobControlsHelper;
import com.cyridor.driver.payment.PaymentTypeResolver;

import app.dispatch.ui.ActivityHost;
import app.dispatch.ui.LocationDelegate;
import app.assignment.GeoZone;
import app.callback.ErrorListener;
import app.geo.LastFix;
import app.geo.TripMath;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.dispatch3.MicroPoint;
import app.dispatch3.VehicleStatus;
import app.jobs.JobController;
import app.jobs.SessionManager;
import app.rentenex.QuanetroController;
import accounts.StopAdder;
import app.dialog.RejectDialogBuilder;
import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveJobView extends FrameLayout implements LocationDelegate {
    private static final Logger logger = LoggerFactory.getLogger("ActiveJobView");

    View rootView;
    JobInfoUpdater jobInfoUpdater;
    RejectDialogBuilder dialogs;
    DriverApp app;
    ActivityHost host;
    StopAdder addStopHelper;

    boolean largeScreen = false;

    HailedJob currentJob = null;
    float distanceToJob = 0;
    /**
     * One row per possible stop, filled by setHost. The list is handed to JobInfoUpdater.bind.
     */
    ArrayList<View> legViews = new ArrayList<>();
    /**
     * The navigate image of each row in legViews, in the same order. handleSelection shows or
     * hides them all together.
     */
    ArrayList<View> legNavButtons = new ArrayList<>();
    LastFix locationTracker = new LastFix();
    ActivityHost.NavigationDialogFactory navigator = null;

    /**
     * Index into the route's "legs" array. Leg 5 in getLegLabel and getLegLocation reads from it,
     * so it must be set before those calls.
     */
    int legIndex = 0;

    View navigateFromButton, navigateToButton, editDestButton, passengerButton;
    private View controlsLayout;
    private JobControlsHelper controlsHelper;
    View addStopLayout;
    View addAccountButton;


    /**
     * Static, so every instance shares it. handleSelection uses it with lastPickupText so that it
     * logs only when the job id or pickup text changes.
     */
    private static long lastJobId = 0;
    private static String lastPickupText = "";


    public ActiveJobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.view_task_active_job, this);

        if (!isInEditMode()) {

        }
    }

    /**
     * The listener keeps the row's position. It stores that position in legIndex before asking for
     * leg 5, so the navigation dialog gets that stop's target and label.
     */
    private OnClickListener createNavListener(final int legPosition) {
        return new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                legIndex = legPosition;

                if (navigator != null && currentJob != null) {
                    navigator.showNavigationDialog(host.getActivity(), getLegLocation(5), getLegLabel(5), 5);
                }
            }
        };

    }


    /**
     * The reject dialog hands back the job id it was given as a Long. The rejection uses that id,
     * not the currentJob read at confirm time.
     */
    RejectDialogBuilder.ConfirmCallback rejectCallback = new RejectDialogBuilder.ConfirmCallback() {
        @Override
        public void onConfirm(Object o) {
            if (currentJob != null) {
                app.getJobController().rejectJob((Long) o);
            }
        }
    };

    /**
     * True only when session flag 1048576 is set, flag 1 is not set, and the payment type setting
     * for 10 has choice on. The job must also be unselected or have an accountId of 0. If the
     * session config is null, the result is false.
     */
    private boolean canShowAddAccount() {
        SessionManager.SessionConfig config = app.getSessionManager().getSessionConfig();
        if (config != null && config.hasFlag(1048576)) {
            if (config.hasFlag(1)) {
                return false;
            }
            PaymentOptions.TypeSetting setting = PaymentTypeResolver.getTypeSetting(app, 10);
            if (setting != null && setting.choice) {
                return currentJob == null || currentJob.assignment.accountId == 0;
            }
        }
        return false;
    }

    public void clearInfo() {
        jobInfoUpdater.clearTexts();
    }

    public void resetView() {
        clearInfo();
    }


    // 3: pickup, 4: destination, 5: the stop at legIndex
    String getLegLabel(int leg) {
        // Cases 3 and 4 read currentJob without a null check, so callers test it first. In case 5,
        // a missing ext or a JsonException drops to the default branch, which returns null.
        switch (leg) {
            case 3:
                return currentJob.route.fromText;

            case 4:
                return currentJob.route.toText;

            case 5: {
                if (currentJob != null && currentJob.route.ext != null) {
                    try {
                        return currentJob.route.ext.getArray("legs").getObject(legIndex).getString("to_text");
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            }

            default:
                return null;
        }
    }

    /**
     * Resolves the same leg numbers as getLegLabel. For a stop, it builds the point from the "to"
     * object of legs[legIndex] and gives null on any JSON failure.
     */
    GeoPoint getLegLocation(int leg) {
        switch (leg) {
            case 3:
                return currentJob.route.from;

            case 4:
                return currentJob.route.to;

            case 5: {
                if (currentJob != null && currentJob.route.ext != null) {
                    try {
                        JsonObject2 legData = currentJob.route.ext.getArray("legs").getObject(legIndex);
                        return new GeoPoint(legData.getObject("to"));
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            }
            default:
                return null;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setHost(ActivityHost host) {
        // Every dependency used by the listeners below and by handleSelection is created here, so
        // no handler works before setHost.
        this.rootView = this;
        this.app = host.getDriverApp();
        this.host = host;
        this.dialogs = new RejectDialogBuilder(host.getActivity());
        this.navigator = app.getNavigationProvider();
        this.jobInfoUpdater = new JobInfoUpdater(app);
        this.addStopHelper = new StopAdder(app);

        try {
            DisplayMetrics dm = new DisplayMetrics();
            this.host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Diagonal in inches from pixel size over dpi. For example, 1080x1920 px at 440 dpi
            // gives sqrt(2.45² + 4.36²) ≈ 5.01, which is over 5, so the screen counts as large. If
            // measuring fails, the screen is treated as large.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);

            largeScreen = (screenInches > 5);
        } catch (Exception e) {
            largeScreen = true;
        }

        largeScreen = true;

        ((Button) rootView.findViewById(R.id.reject_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentJob != null) {
                    // Boxed job id becomes the Object passed to rejectCallback.onConfirm.
                    dialogs.show(R.string.Reject_job, R.string.Are_you_sure_q, R.string.Yes, R.string.No, rejectCallback, new Long(currentJob.jobId));
                }
            }
        });

        /* leg views */
        {

            View pickupLayout = rootView.findViewById(R.id.pickup_layout);
            ViewGroup pickupParent = (ViewGroup) pickupLayout.getParent();
            // Each stop row is inserted right after the previous one (++index), so Stop 1 to Stop
            // 24 follow the pickup row in order.
            int index = pickupParent.indexOfChild(pickupLayout);

            LayoutInflater vi = (LayoutInflater) this.host.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int maxLegs = 24;
            for (int i = 0; i < maxLegs; i++) {
                // Passing the parent without attaching lets the row take the parent's layout
                // params. It is then added at the chosen position.
                View item = vi.inflate(R.layout.item_leg, pickupParent, false);
                TextView stopTV = (TextView) item.findViewById(R.id.item_leg_desc_tv);
                stopTV.setText(this.host.getActivity().getString(R.string.stop) + " " + Integer.toString(i + 1));
                legViews.add(item);
                pickupParent.addView(item, ++index);
                // Rows start hidden. Which ones appear is decided after bind, not here.
                item.setVisibility(View.GONE);

                View navButton = item.findViewById(R.id.item_leg_navigate_to_img);
                navButton.setOnClickListener(createNavListener(i));

                legNavButtons.add(item.findViewById(R.id.item_leg_navigate_to_img));
            }
        }

        jobInfoUpdater.bind(rootView, legViews);

        addStopLayout = rootView.findViewById(R.id.add_stop_layout);

        // The session config is read without a null check, so a session config must exist by the
        // time setHost runs.
        boolean addStopsEnabled = app.getSessionManager().getSessionConfig().addStops;
        if (addStopLayout != null && !addStopsEnabled) {
            addStopLayout.setVisibility(View.GONE);
        }

        View addStopButton = rootView.findViewById(R.id.act_job_view_add_stop);
        if (addStopButton != null && addStopsEnabled) {
            addStopButton.setOnClickListener(new OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    // A tap is ignored while a previous stop request is still running.
                    if (addStopHelper.isBusy()) {
                        return;
                    }

                    // Id 6 matches the add-stop case in createDialog.
                    ActiveJobView.this.host.getActivity().showDialog(6);
                }
            });
        }

        rootView.findViewById(R.id.start_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (currentJob != null) {
                    // Asks for status 1 with a manually started meter. The outcome arrives through
                    // the ErrorListener, whose onStatus ignores success.
                    app.getJobController().setJobStatus(currentJob.jobId, 1, JobController.MeterStartMode.MANUAL, new ErrorListener() {
                        @Override
                        public void onStatus(int statusToSend) {
                        }

                        @Override
                        public void onError(int errorsCopy) {
                            // Only error bit 4 gets a message: a long toast that joins the
                            // no-permission and too-early texts.
                            if ((errorsCopy & 4) != 0) {
                                Toast.makeText(getContext(), getContext().getString(R.string._net_error_nopermission) + " " + getContext().getString(R.string._net_error_too_early), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });

        navigateFromButton = rootView.findViewById(R.id.cjob_navigate_from_img);
        navigateToButton = rootView.findViewById(R.id.cjob_navigate_to_img);
        editDestButton = rootView.findViewById(R.id.cjob_editdest_img);
        passengerButton = rootView.findViewById(R.id.cjob_passenger_fullscreen_img);

        navigateFromButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navigator != null && currentJob != null) {
                    navigator.showNavigationDialog(host.getActivity(), getLegLocation(3), getLegLabel(3), 3);
                }
            }
        });

        navigateToButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navigator != null && currentJob != null) {
                    navigator.showNavigationDialog(host.getActivity(), getLegLocation(4), getLegLabel(4), 4);
                }
            }
        });

        controlsLayout = rootView.findViewById(R.id.controls_active_layout);

        controlsHelper = new JobControlsHelper(host.getActivity(), app, controlsLayout, new JobControlsHelper.JobSupplier() {
                    @Override
                    public HailedJob getJob() {
                        return currentJob;
                    }
                },
                new JobControlsHelper.JobControlPolicy() {
                    @Override
                    public boolean isAllowed(JobButton.JobControl control, HailedJob job) {
                        // Cancel rules apply only when flag 8192 is set. With it set, cancel is
                        // denied from status 3 on or once a vehicle is set. For example, status 2
                        // with vehicleId 0 passes through to the check below. Without the flag,
                        // the cancel case stops here.
                        switch (control) {
                            case cancel:
                                if (!app.getSessionManager().getSessionConfig().hasFlag(8192)) {
                                    break;
                                }

                                if (job.state.status >= 3) {
                                    return false;
                                }

                                if (job.state.vehicleId != 0) {
                                    return false;
                                }
                            default:
                                break;
                        }

                        // With no active controller, every control that passed the first switch is
                        // allowed.
                        QuanetroController quanetro = app.getDriverStateHub().getActiveController();

                        // While the quanetro is active but not ready, deliver is always denied
                        // and cancel is denied from status 3 on. All other controls are allowed.
                        if (quanetro != null && !quanetro.isQuanetroReady() && quanetro.isActive()) {
                            switch (control) {
                                case cancel:
                                    if (job.state.status >= 3) {
                                        return false;
                                    }
                                    break;
                                case deliver:
                                    return false;
                                default:
                                    break;
                            }
                        }

                        return true;
                    }
                }
        );

        editDestButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentJob != null) {
                    try {
                        Intent i = new Intent(host.getActivity(), DriverApp.resolveAlias(DestinationSelectActivity.class));

                        JsonObject2 userdata = new JsonObject2();
                        userdata.put("jobid", currentJob.jobId);
                        i.putExtra("userdata", userdata.toString());

                        // Request code 2 brings the result back to handleActivityResult. The jobid
                        // in userdata lets it skip a result whose job is no longer selected.
                        host.getActivity().startActivityForResult(i, 2);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        passengerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentJob != null) {

                    Intent intent = new Intent(host.getActivity(), DriverApp.resolveAlias(SignatureActivity.class));
                    // The signature screen is titled with the passenger's name and subtitled with
                    // the company name from the session config.
                    intent.putExtra("title", currentJob.client.name);
                    SessionManager.SessionConfig sessionConfig = app.getSessionManager().getSessionConfig();
                    intent.putExtra("subtitle", sessionConfig.companyName);
                    host.getActivity().startActivity(intent);
                }
            }
        });

        addAccountButton = rootView.findViewById(R.id.add_account_button);

        addAccountButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentJob != null) {
                    Intent intent = new Intent(host.getActivity(), DriverApp.resolveAlias(AddAccountToJobActivity.class));
                    // Only the job id is passed. The account is added by the launched activity.
                    intent.putExtra("job_id", currentJob.jobId);
                    host.getActivity().startActivity(intent);
                }
            }
        });


    }

    @Override
    public Dialog createDialog(int id) {
        switch (id) {
            // navigation dialogs
            case 3:
            case 4:
            case 5: {
                // Ids 3, 4 and 5 go to the navigation provider. With no provider, the case breaks
                // and the method returns null.
                if (navigator != null) {
                    return navigator.createDialog(host.getActivity(), id);
                }
            }
            break;
            // add stop
            case 6: {
                AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());

                builder.setTitle(R.string._job_add_stop_title);
                builder.setCancelable(true);
                final StopAdder adder = addStopHelper;
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // INVISIBLE keeps the layout's space while the request runs. The
                                // Runnable shows it again when addStop calls back.
                                addStopLayout.setVisibility(INVISIBLE);

                                adder.addStop( new Runnable() {
                                    @Override
                                    public void run() {
                                        addStopLayout.setVisibility(VISIBLE);
                                    }
                                });

                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                return builder.create();
            }

            // finish job
            case 10: {
                // The controller is paused as soon as the finish dialog is built, before the
                // driver confirms.
                QuanetroController quanetro = app.getDriverStateHub().getActiveController();

                if (quanetro != null && quanetro.isSessionInitialized()) {
                    quanetro.sendCommand(QuanetroController.ControlCommand.PAUSE);
                }

                // The fare is hidden when flag 1 is not set and the payment type is 0 or -1. For
                // example, flag 1 unset and type 0 give hideFare true, so sendReceipt below is
                // false. This case reads currentJob without a null check, so a job must be
                // selected.
                boolean hideFare = (!app.getSessionManager().getSessionConfig().hasFlag(1) && (currentJob.getExtra().paymentType == 0 || currentJob.getExtra().paymentType == -1));

                // For payment type 10, that type's hide_fare setting can also hide the fare. It
                // can only add to hideFare, never clear it.
                if (currentJob.getExtra().paymentType == 10) {
                    PaymentOptions paymentOptions = app.getJobController().getPaymentOptions();
                    if (paymentOptions != null) {
                        HashMap<Integer, PaymentOptions.TypeSetting> types = paymentOptions.types;
                        if (types != null) {
                            PaymentOptions.TypeSetting setting = types.get(currentJob.getExtra().paymentType);
                            if (setting != null) {
                                hideFare |= setting.hide_fare;
                            }
                        }
                    }
                }

                boolean sendReceipt = !app.getSessionManager().getSessionConfig().hasFlag(64) && !hideFare;

                AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
                builder.setTitle(R.string._job_finish_dialog_title);
                builder.setCancelable(true);

                // Both flags are fixed when the dialog is built. The OK handler uses these values
                // but reads currentJob.jobId at click time.
                final boolean finalHideFare = hideFare;
                final boolean finalSendReceipt = sendReceipt;
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                app.getPaymentManager().startPaymentFlow(currentJob.jobId, finalSendReceipt, finalHideFare);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                return builder.create();
            }
        }
        return null;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for codes this view owns (2 and 6) and false so the host can handle any
        // other code.
        switch (requestCode) {
            // destination selected
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // This runs only for RESULT_OK. Any exception in the block is logged and
                        // the result is still reported as handled.
                        JsonObject2 userdata = new JsonObject2(data.getStringExtra("userdata"));

                        // A missing zoneid gives -1, which selects the address branch.
                        int zoneid = data.getIntExtra("zoneid", -1);

                        if (currentJob != null && currentJob.jobId == userdata.getLong("jobid")) {

                            // The new destination is written into a HailedJob rebuilt from the
                            // current job's JSON. currentJob itself is not edited here. The update
                            // goes out through sendJobUpdate.
                            HailedJob newJob = new HailedJob(currentJob.toJson());

                            if (zoneid < 0) {

                                PlacesSearchActivity.GeocodeResult result = CommonJSONMapper.get().readValue(data.getStringExtra("address_json"), PlacesSearchActivity.GeocodeResult.class);
                                newJob.route.toText = result.point.label;
                                newJob.route.to = result.point.point.toGeoPoint();

                            } else {
                                GeoZone zone = app.getZoneTracker().getZone(zoneid);

                                if (zone == null) {
                                    // Unknown zone: the result is consumed with no update sent.
                                    return true;
                                }

                                // The label is "<zone id>, <zone name>", and the target is the
                                // zone's center.
                                newJob.route.toText = "" + zone.id + ", " + zone.name;

                                MicroPoint center = zone.getCenter();

                                newJob.route.to = center.toGeoPoint();
                            }

                            // Distance and duration are not routed. Both come from the
                            // straight-line distance from pickup to the new target, scaled by
                            // TripMath.
                            float airDistance = (float) TripMath.greatCircleDistance(newJob.route.from, newJob.route.to);

                            newJob.route.distance = TripMath.routeDistanceFactor(airDistance);
                            newJob.route.duration = (int) TripMath.routeSpeedFactor(airDistance);

                            app.getJobController().sendJobUpdate(currentJob.jobId, newJob);
                            // Refreshes the auto-state manager after the update is sent.
                            app.getJobAutoStateManager().refresh();
                        }

                    } catch (Throwable t) {
                        logger.error("Unable to update job destination", t);
                    }
                }

            }
            return true;

            case 6: {
                return true;
            }

            default:
                return false;
        }

    }


    @Override
    public boolean handleSelection(VehicleStatus.ScheduleEntry entry) {
        // The entry must be a VehicleStatus.JobEntry, otherwise the cast throws.
        long jobid = ((VehicleStatus.JobEntry) entry).jobId;

        // A null job clears the texts and returns false. A found job returns whether it is active,
        // which also decides whether the not-started controls show.
        currentJob = app.getJobManager().getJob(jobid);

        if (currentJob != null) {
            String legInfo = null;
            if (currentJob.route != null) {
                legInfo = currentJob.route.fromText;
            }

            // True when the job id or pickup text differs from the last values stored. Only the
            // log lines depend on it.
            boolean startRefresh = lastJobId != currentJob.jobId || !lastPickupText.equals(legInfo);
            lastJobId = currentJob.jobId;
            // A null pickup text is stored as an empty string.
            lastPickupText = (legInfo != null) ? (legInfo) : ("");
            if (startRefresh) {
                CurrentJobActivity.LOG.info("refreshTask started, id " + currentJob.jobId + ", pick up " + legInfo);
            }

            boolean inProgress = currentJob.isActive();

            jobInfoUpdater.update(currentJob, null, false);
            // Pushes the last known fix at once, so the pickup distance shows before the next
            // location update arrives.
            onLocationChanged(app.getLocationSource().getLastLocation());

            View notStartedLayout = rootView.findViewById(R.id.controls_notstarted_layout);
            notStartedLayout.setVisibility(inProgress ? View.GONE : View.VISIBLE);

            View scrollView = rootView.findViewById(R.id.job_scrollview);
            scrollView.setVisibility(View.VISIBLE);

            controlsHelper.refresh();

            if (navigator != null) {
                // All navigate buttons are made INVISIBLE first. Only those suited to the status
                // are then shown.
                navigateFromButton.setVisibility(View.INVISIBLE);
                navigateToButton.setVisibility(View.INVISIBLE);

                for (View b : legNavButtons) {
                    b.setVisibility(View.INVISIBLE);
                }

                // Status 1 shows only pickup navigation. Status 3 or higher with a destination
                // that has coordinates shows destination navigation and every stop row's button.
                if (currentJob.state.status == 1) {
                    navigateFromButton.setVisibility(View.VISIBLE);
                } else if (currentJob.state.status >= 3
                        && currentJob.route.to != null && currentJob.route.to.hasCoordinates()) {
                    navigateToButton.setVisibility(View.VISIBLE);

                    for (View b : legNavButtons) {
                        b.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no navigation provider, the buttons are GONE and take no space.
                navigateFromButton.setVisibility(View.GONE);
                navigateToButton.setVisibility(View.GONE);

                for (View b : legNavButtons) {
                    b.setVisibility(View.GONE);
                }
            }

            boolean canEdit = app.getZoneTracker().getZoneCount() > 0;

            boolean hasMultiLegs = jobInfoUpdater.hasMultipleLegs();

            boolean driverEdit = app.getSessionManager().getSessionConfig().driverEditJob;

            // Destination editing needs the driverEditJob setting, at least one known zone, and a
            // job without multiple legs.
            editDestButton.setVisibility((driverEdit && canEdit && !hasMultiLegs) ? View.VISIBLE : View.GONE);

            // The passenger screen button needs a large screen, status 2 and a client name that is
            // not blank after trimming.
            passengerButton.setVisibility(largeScreen && currentJob.state.status == 2 && currentJob.client.name.trim().length() > 0 ? View.VISIBLE : View.GONE);

            addAccountButton.setVisibility(canShowAddAccount() ? View.VISIBLE : View.GONE);

            if (startRefresh) {
                CurrentJobActivity.LOG.info("refreshTask completed");
            }

            return inProgress;

        } else {
            clearInfo();
            CurrentJobActivity.LOG.error("mJob was null in refreshTask");
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Writes the fix into the tracker's position object before measuring the distance from
            // it to pickup.
            locationTracker.getPosition().lat = location.getLatitude();
            locationTracker.getPosition().lon = location.getLongitude();

            if (currentJob != null && currentJob.route != null) {
                distanceToJob = locationTracker.distanceTo(currentJob.route.from);
                jobInfoUpdater.setPickupDistance(distanceToJob);
            }
        }

        // Runs for a null location too, so the controls helper always sees the call.
        // controlsHelper must already exist from setHost.
        controlsHelper.onLocationChanged(location);
    }

    @Override
    public void onPause() {
        // Stops the close-job updater so it does not keep running while the host is paused.
        controlsHelper.stopCloseJobUpdater();
    }

    @SuppressLint("NewApi")
    public ActiveJobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);

    }

}
