/*
 * Runs the meter screen: the active fare view's time, fare, distance, tariff and schedule, a grid
 * of meter buttons, and a set of job controls. onCreate gathers shared services from DriverApp and
 * inflates the layout through the overridable inflateLayout. It then looks up views, builds the
 * job control helper with a job supplier and an allow policy, and registers for DriverStateHub
 * events. Each state event is moved to the UI thread and refreshes either the figures or the
 * buttons, followed in both cases by the visibility of the active and idle sections. onResume
 * attaches the status bar and job control listeners and refreshes everything. onPause detaches
 * them, and onDestroy disposes the buttons controller and stops listening.
 */
package com.cyridor.driver.app.quanetro.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.config.menu.JobButton;
import com.cyridor.common.data.config.menu.MenuButton;
import com.cyridor.common.data.job.fare.FareComponentTypes;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.app.job.JobControlsHelper;
import com.cyridor.driver.payment.PaymentTypeResolver;

import app.syririo.QuanetroButtonsController;
import app.dispatch3.HailedJob;
import app.driverstate.DriverStateHub;
import app.payment2.FareView;
import app.geo.LocationSource;
import app.geo.UnitFormatter;
import app.jobs.JobController;
import app.jobs.JobManager;
import app.jobs.SessionManager;
import app.money.MoneyFormat;
import app.rentenex.QuanetroController;
import app.throttle.TimeFormats;
import app.dispatch.ui.StatusBar;

import java.util.List;

import meter.units.DistanceUnit;

/**
 * Quanetro screen class
 */
public class QuanetroActivity extends DriverAppActivity implements DriverStateHub.Listener {

    ViewGroup statusBarHolder;

    /* Variables */
    PaymentTypeResolver payment;

    DriverApp driverApp;
    /**
     * Source of the active fare view and of the events handled in onStateEvent.
     */
    DriverStateHub meterState;

    SessionManager configs; // holds cooperative app config
    JobController jobController;
    JobManager jobStore;
    LocationSource locationSource;

    View noActiveJobView;
    View activeJobView;

    RecyclerView controlsRecycler;
    GridLayoutManager gridLayout;

    View jobControlsView;
    JobControlsHelper jobControls;

    TextView timeText;
    TextView currencyText;
    TextView fareText;
    TextView distanceUnitText;
    TextView distanceText;
    TextView tariffNameText;
    TextView scheduleNameText;

    /**
     * Fills controlsRecycler; its button count decides whether the grid is shown.
     */
    QuanetroButtonsController buttonsAdapter;
    StatusBar statusBar;

    /**
     * onResume calls this so the job controls catch up on changes missed while their listeners
     * were detached.
     */
    public void refreshAll() {
        refreshStatus();
        refreshButtons();
        refreshVisibility();

        jobControls.refresh();
    }

    public void refreshButtons() {
        buttonsAdapter.update(configs.getAppConfig(), meterState);
    }

    /**
     * Refreshes and updates meter information on screen
     */
    public void refreshStatus() {
        // Defaults shown when there is no initialized fare view: zero time, a 0 fare with two
        // decimals, empty currency and unit, and distance 0.0.
        String timeString = TimeFormats.formatHourMinuteSecond(0);
        String fareString = MoneyFormat.formatDecimals(0L, 2);
        String currencyCode = "";
        String distanceUnit = "";
        String distanceValue = "0.0";
        String tariffString = "";
        String scheduleString = "";

        FareView fareView = meterState.getActiveView();
        if (fareView != null && fareView.isInitialized()) {
            // The total time is divided by 1000 and truncated, so 125400 becomes 125.
            timeString = TimeFormats.formatHourMinuteSecond((int) (fareView.getTotalTime() / 1000));
            currencyCode = fareView.getCurrency().toUpperCase();
            DriverApp driverApp = DriverApp.fromActivity(this);

            // The rounded total fare goes through the payment resolver as a trip meter component,
            // with the tariff index passed as text. The component's tot is then formatted with two
            // decimals.
            fareString = MoneyFormat.formatDecimals(payment.buildComponentById(FareComponentTypes.trip_meter.id, fareView.getRoundedTotalFare(), 0.0, Integer.toString(fareView.getTariffIndex())).tot, 2);

            // The unit label is always the largest unit of the current unit system, whatever the
            // distance value is.
            distanceUnit = UnitFormatter.getUnitSystem().getLargestUnit().getSymbol();

            // Below 100 of the chosen unit one decimal is shown, and from 100 up none: 99.94 gives
            // "99.9" and 100.4 gives "100".
            distanceValue = UnitFormatter.formatDistanceWith(fareView.getRunDistanceKm(), UnitFormatter.DistancePreference.LONGEST, new UnitFormatter.Formatter() {
                @Override
                public String format(double km, DistanceUnit unit) {
                    double distance = unit.toUnit(km);
                    float a = 100;
                    if (distance < a) {
                        return String.format("%.1f", distance);
                    } else {
                        return String.format("%.0f", distance);
                    }
                }
            });

            tariffString = fareView.getTariffName();
            scheduleString = fareView.getTariffCode();
        }

        // A NullPointerException from any text view is swallowed. It also skips every setText
        // after the one that failed.
        try {
            timeText.setText(timeString);
            currencyText.setText(currencyCode);
            fareText.setText(fareString);
            distanceUnitText.setText(distanceUnit);
            distanceText.setText(distanceValue);
            tariffNameText.setText(tariffString);
            scheduleNameText.setText(scheduleString);
        } catch (NullPointerException ignored) {
            /* Catches literal NPE from every title setText */
        }
    }

    /**
     * Shows or hides quanetro UI sections with and without an active job
     */
    public void refreshVisibility() {
        // The buttons grid shows only while a job is running and the controller has at least one
        // button.
        boolean active = meterState.isActiveRunning();

        noActiveJobView.setVisibility(active ? View.GONE : View.VISIBLE);
        activeJobView.setVisibility(active ? View.VISIBLE : View.GONE);

        controlsRecycler.setVisibility(!active || buttonsAdapter.getButtonCount() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Subclasses override this to use another layout. It runs inside onCreate before any view is
     * looked up.
     */
    public void inflateLayout() {
        setContentView(R.layout.activity_quanetro);
    }

    /**
     * Handling is posted to the UI thread because it touches views. Events that arrive once the
     * activity is finishing are dropped, and event types other than these two are ignored.
     */
    @Override
    public void onStateEvent(DriverStateHub.StateEvent e) {
        final DriverStateHub.StateEvent event = e;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;

                switch (event.getType()) {
                    case STATE_CHANGED:
                        refreshStatus();
                        refreshVisibility();
                        break;

                    case COMMANDS_CHANGED:
                        refreshButtons();
                        refreshVisibility();
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        driverApp = DriverApp.fromActivity(this);
        meterState = driverApp.getDriverStateHub();

        configs = driverApp.getSessionManager();
        jobController = driverApp.getJobController();
        jobStore = driverApp.getJobManager();
        locationSource = driverApp.getLocationSource();

        // Built once from the quanetro config at creation.
        payment = new PaymentTypeResolver(jobController.getQuanetroConfig());

        inflateLayout();

        noActiveJobView = findViewById(R.id.noActiveJob);
        activeJobView = findViewById(R.id.activeJob);

        controlsRecycler = (RecyclerView) findViewById(R.id.controls);

        // Nested scrolling is turned off so the grid does not take part in scrolling of an
        // enclosing view.
        controlsRecycler.setNestedScrollingEnabled(false);

        jobControlsView = findViewById(R.id.job_controls);
        jobControls = new JobControlsHelper(this, driverApp, jobControlsView, new JobControlsHelper.JobSupplier() {
            // Looks up the job in the job store by the active fare view's trip id. Returns null
            // when there is no initialized view.
            @Override
            public HailedJob getJob() {
                FareView cFareView = meterState.getActiveView();
                if (cFareView != null && cFareView.isInitialized()) {
                    return jobStore.getJob(cFareView.getTripId());
                }
                return null;
            }
        }, new JobControlsHelper.JobControlPolicy() {
            // Decides whether a job control is offered. Only ExtendedQuanetroActivity and its
            // subclasses get any controls, and wait is never offered. Next, two fixed blocks may
            // refuse deliver or cancel. After that, a matching JobButton in the quanetro menu's
            // custom buttons returns its enabled flag. With no match, only cancel and deliver are
            // allowed.
            @Override
            public boolean isAllowed(JobButton.JobControl jobControl, HailedJob hailedJob) {

                // The runtime class is tested, so subclasses of ExtendedQuanetroActivity pass as
                // well.
                if (!(QuanetroActivity.this instanceof ExtendedQuanetroActivity)) {
                    return false;
                }

                if (jobControl == JobButton.JobControl.wait) {
                    return false;
                }

                QuanetroController quanetro = driverApp.getDriverStateHub().getActiveController();

                // While an active controller reports it is not ready, deliver is refused, and
                // cancel is refused when the job state is 3.
                if (quanetro != null && !quanetro.isQuanetroReady()) {
                    switch (jobControl) {
                        case deliver:
                            return false;
                        case cancel:
                            if (hailedJob.state.state == 3) {
                                return false;
                            }
                            break;
                    }
                }

                switch (jobControl) {
                    case cancel:
                        // With company flag 8192 set, cancel is refused from job state 3 upward,
                        // or once a pickup time has been recorded.
                        if (driverApp.getSessionManager().getCompanySettings().hasFlag(8192)) {
                            if (hailedJob.state.state >= 3) {
                                return false;
                            }
                            if (hailedJob.stopTimes.pickup != 0) {
                                return false;
                            }
                        }
                        break;
                }

                DriverAppConfig.Menu menus = configs.getAppConfig().menus.quanetro;
                if (menus != null) {
                    List<MenuButton> buttons = menus.custom_buttons;
                    if (buttons != null) {
                        // The first JobButton with this id decides; any later duplicates are
                        // ignored.
                        for (MenuButton button : buttons) {
                            if (button instanceof JobButton) {
                                JobButton jobButton = (JobButton) button;
                                if (jobButton.id == jobControl) {
                                    return jobButton.enabled;
                                }
                            }
                        }
                    }
                }

                switch (jobControl) {
                    case cancel:
                    case deliver:
                        return true;
                }

                return false;
            }
        });

        statusBarHolder = (ViewGroup) findViewById(R.id.statusbar_holder);
        statusBar = new StatusBar(driverApp, this, statusBarHolder);

        // Lays the meter buttons out in four columns.
        gridLayout = new GridLayoutManager(this, 4);
        controlsRecycler.setLayoutManager(gridLayout);

        // The last flag is true only for the plain QuanetroActivity.
        buttonsAdapter = new QuanetroButtonsController(this, controlsRecycler, jobController, !(this instanceof ExtendedQuanetroActivity));

        timeText = (TextView) findViewById(R.id.activity_quanetro_text_view_time);
        currencyText = (TextView) findViewById(R.id.activity_quanetro_text_view_currency);
        fareText = (TextView) findViewById(R.id.activity_quanetro_text_view_fare);
        distanceUnitText = (TextView) findViewById(R.id.activity_quanetro_text_view_distance_unit);
        distanceText = (TextView) findViewById(R.id.activity_quanetro_text_view_distance);
        tariffNameText = (TextView) findViewById(R.id.activity_quanetro_text_view_tariff_name);
        scheduleNameText = (TextView) findViewById(R.id.activity_quanetro_text_view_schedule_name);

        // Registered last, after every view and helper exists, because events refresh them.
        meterState.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Disposing the controller and removing the listener stop later events from reaching this
        // activity once it is destroyed.
        buttonsAdapter.dispose();

        meterState.removeListener(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Undoes the registrations made in onResume, so the job controls and status bar receive no
        // updates while the activity is paused.
        statusBar.unregisterListeners();
        jobStore.removeListener(jobControls);
        jobController.removeListener(jobControls);
        locationSource.removeListener(jobControls);
        jobControls.stopCloseJobUpdater();
        driverApp.getSipClient().onCallStarted(statusBar);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        statusBar.registerListeners();
        locationSource.addListener(jobControls);
        jobController.addListener(jobControls);
        jobStore.addListener(jobControls);

        driverApp.getSipClient().onCallEnded(statusBar);

        refreshAll();
    }

}
