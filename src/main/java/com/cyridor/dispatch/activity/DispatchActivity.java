/*
 * Lets a driver run dispatch: when the trip provider's state is 0 it shows a filterable queue of
 * jobs, and otherwise it shows a panel to activate dispatch, call a number or create a job. The
 * activity listens for provider state events between onResume and onPause. Those events drive
 * refreshView, which swaps layouts by comparing the provider state with mode, and refreshJobList,
 * which refills the adapter for the chosen filter. The filter index and the selected job id are
 * fields shared by the list listeners, the dialogs built in onCreateDialog and handleJobAction.
 * The filter index survives recreation under the "show" key.
 */
package com.cyridor.dispatch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import java.util.ArrayList;
import java.util.Collection;

import app.adapter.QueueJobAdapter;
import app.dialog.RejectDialogBuilder;
import app.jobs.CompanyStateManager;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.dispatch3.UserIdentity;

public class DispatchActivity extends DriverAppActivity implements CompanyStateManager.StateListener {

    private ListView jobQueueList = null;
    QueueJobAdapter jobAdapter = null;
    /**
     * Job picked by the last long press. handleJobAction reads this field when a row is chosen, so
     * the action dialog needs no per-job data of its own.
     */
    private long selectedJobId = 0;

    /**
     * Ordinal into DispatchJobsFilterSpecs, starting at UNASSIGNED (1). It is passed as-is to
     * getJobsOfType and used as the checked row of the filter dialog, so it must stay within
     * values().
     */
    private int filterIndex = DispatchJobsFilterSpecs.UNASSIGNED.ordinal();
    // 0 = active view shown, 1 = inactive view shown, -1 = nothing shown yet
    int mode = -1;
    private DriverApp app;

    Button showButton;
    RejectDialogBuilder dialogHelper;

    /**
     * Runs once the cancel confirmation is accepted. param is the boxed job id given to
     * dialogHelper.show, and it is unboxed back to a long for sendJobSelect.
     */
    RejectDialogBuilder.ConfirmCallback cancelCallback = new RejectDialogBuilder.ConfirmCallback() {
        @Override
        public void onConfirm(Object param) {
            app.getTripProvider().sendJobSelect((Long) param, 262144);
        }
    };


    /**
     * Does nothing unless the active layout is showing, because the adapter, the show button and
     * the empty-state views exist only there. Otherwise it puts the provider's jobs for the
     * current filter into the adapter and labels the button as the Show text plus the filter
     * label. The empty-state panel is shown only when the collection is empty.
     */
    private void refreshJobList() {
        if (mode == 0) {
            Collection<HailedJob> jobs = app.getTripProvider().getJobsOfType(filterIndex);

            // The adapter gets its own list copy, not the provider's collection.
            jobAdapter.setJobs(new ArrayList<HailedJob>(jobs));

            DispatchJobsFilterSpecs specs = DispatchJobsFilterSpecs.values()[filterIndex];

            String filterLabel = getResources().getString(specs.labelTextRes);
            showButton.setText(getResources().getString(R.string.Show_c) + " " + filterLabel);

            ((TextView) findViewById(R.id.dispatch_nojobs_tv)).setText(specs.emptyTextRes);
            findViewById(R.id.dispatch_nojobs_layout).setVisibility((jobs.size() == 0) ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * The button shows when dispatch is enabled in settings or when the active view is up. The
     * null check covers layouts that have no such button.
     */
    private void updateCreateJobButton() {
        View btn = findViewById(R.id.pane_dispatchactivate_createjob_btn);

        if (btn != null) {
            btn.setVisibility((this.app.getSessionManager().getSettings().dispatchEnabled || mode == 0) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Expects an already trimmed number. An empty number hides the button and installs no
     * listener. A non-empty number gets a listener that starts a direct call to tel: plus the
     * number.
     */
    private void setupCallButton(String number) {
        View v = findViewById(R.id.pane_dispatchactivate_calldispatch_btn);

        if (v != null) {
            if (number.length() > 0) {
                final String pn = number;
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        String url = "tel:" + pn;
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });
            }
            v.setVisibility(number.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Switches to the active layout and rebuilds the adapter and every listener, because
     * setContentView replaces all earlier views. A tap opens the job's info screen, a long press
     * opens dialog 2 (assign or cancel), and the show button opens dialog 1 (the filter). The list
     * stays empty until refreshJobList runs.
     */
    public void showActiveView() {
        mode = 0;
        this.setContentView(R.layout.activity_dispatch_active);

        jobAdapter = new QueueJobAdapter(this);

        jobQueueList = (ListView) this.findViewById(R.id.jobqueue_listview);
        jobQueueList.setAdapter(jobAdapter);

        final DispatchActivity me = this;

        jobQueueList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                HailedJob job = jobAdapter.getJob(pos);
                // getJob can return null for a position. In that case nothing is selected and no
                // dialog opens.
                if (job != null) {
                    selectedJobId = job.jobId;
                    showDialog(2);
                }
                // Returning true marks the long press as handled, so it does not also fire the
                // item click.
                return true;
            }

        });

        jobQueueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                HailedJob job = jobAdapter.getJob(pos);
                if (job != null) {
                    // The info screen gets the tapped job's id under the jobid key.
                    final Intent intent = new Intent(me, DriverApp.resolveAlias(DispatchJobInfoActivity.class));
                    Bundle extras = new Bundle();
                    extras.putLong("jobid", job.jobId);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }

        });


        showButton = (Button) findViewById(R.id.dispatch_show_button);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

        (findViewById(R.id.dispatch_addjob)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the inactive view's create button, this one passes no starting position.
                final Intent intent = new Intent(me, DriverApp.resolveAlias(CreateDispatchJobActivity.class));
                startActivity(intent);
            }
        });



    }

    /**
     * Switches to the inactive layout and shows exactly one of three panels. With no identity it
     * shows the sign-in panel. An identity with companyId 0 gets the independent panel, and any
     * other companyId gets the activate panel.
     */
    public void showInactiveView() {
        mode = 1;
        this.setContentView(R.layout.activity_dispatch_inactive);

        (findViewById(R.id.dispatch_activate_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.getTripProvider().confirmState();
            }
        });


        final UserIdentity user = this.app.getSessionManager().getIdentity();

        boolean loggedIn = (user != null);
        boolean hasCompany = false;
        if (user != null) {
            hasCompany = (user.companyId != 0);
        }

        findViewById(R.id.pane_dispatchinactive_nologin_layout).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.pane_dispatchinactive_activate_layout).setVisibility((loggedIn && hasCompany) ? View.VISIBLE : View.GONE);
        findViewById(R.id.pane_dispatch_inactive_indy_layout).setVisibility((loggedIn && !hasCompany) ? View.VISIBLE : View.GONE);

        (findViewById(R.id.pane_dispatchactivate_createjob_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Intent intent = new Intent(DispatchActivity.this, DriverApp.resolveAlias(CreateDispatchJobActivity.class));
                Location gpslocation = app.getLocationSource().getLastLocation();

                // A fix at exactly 0,0 counts as no fix, and the create screen then opens without
                // a start point. Any other fix is sent as JSON under jsonpos.
                if (gpslocation != null && (gpslocation.getLatitude() != 0.0 || gpslocation.getLongitude() != 0.0)) {
                    // GeoPoint takes longitude before latitude.
                    GeoPoint start = new GeoPoint(gpslocation.getLongitude(), gpslocation.getLatitude());
                    intent.putExtra("jsonpos", start.toJson().toString());
                }
                startActivity(intent);
            }
        });

        // Trimming makes a number of only whitespace count as empty, which hides the call button.
        String number = this.app.getSessionManager().getSettings().callNumber.trim();
        this.setupCallButton(number);
        // Called after mode is set to 1 and the new layout is in place, because the button lookup
        // and the visibility rule depend on both.
        this.updateCreateJobButton();


    }

    /**
     * Maps the row chosen in dialog 2 to an action on selectedJobId. Row 0 (Assign) opens vehicle
     * assignment with the id under jobid. Row 1 (Cancel job) asks for confirmation, and
     * cancelCallback then sends the cancel. Any other position does nothing.
     */
    public void handleJobAction(int position) {
        switch (position) {
            case 0: {
                final Intent intent = new Intent(this, DriverApp.resolveAlias(VehicleAssignActivity.class));
                Bundle extras = new Bundle();
                extras.putLong("jobid", selectedJobId);
                intent.putExtras(extras);
                startActivity(intent);
            }
            break;
            case 1: {
                dialogHelper.show(R.string.Cancel_job, R.string.Are_you_sure_q,
                        R.string.Yes, R.string.No, cancelCallback, new Long(selectedJobId));
            }
            break;
        }
    }

    /**
     * Rebuilds the layout only when it does not match the provider state: state 0 wants the active
     * view and any other state wants the inactive view. For example, mode 1 with state 0 calls
     * showActiveView, while mode 0 with state 0 keeps the current views and listeners.
     */
    public void refreshView() {
        int state = this.app.getTripProvider().getState();
        if (mode != state) {
            if (state == 0) {
                showActiveView();
            } else {
                showInactiveView();
            }
        }
    }


    @Override
    public void onStateChange(int state) {
        // Only states 2, 10, 11 and 12 reach refreshView; every other state returns here. State 2
        // also reloads the job list after the view is refreshed.
        switch (state) {
            case 2:
                refreshView();
                // Runs after refreshView so that a freshly built active view gets its new adapter
                // filled.
                refreshJobList();
                return;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            default:
                return;

        }
        refreshView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // app and dialogHelper must be set before refreshView, because it reads the provider and
        // builds listeners that use both.
        this.app = (DriverApp) getApplicationContext();
        dialogHelper = new RejectDialogBuilder(this);

        // A missing key keeps the UNASSIGNED default.
        if (savedInstanceState != null) {
            filterIndex = savedInstanceState.getInt("show", filterIndex);
        }
        // Only the layout is built here. The list is filled in onResume, after the listener is
        // registered.
        refreshView();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Resources resources;
        resources = this.getResources();
        AlertDialog.Builder builder;
        Dialog dialog;

        switch (id) {

            case 2:
                CharSequence[] items = {resources.getString(R.string.Assign), resources.getString(R.string.Cancel_job)};

                builder = new AlertDialog.Builder(this);
                builder.setTitle(resources.getString(R.string.Choose));

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int position) {
                        handleJobAction(position);
                    }
                });
                builder.setCancelable(true);
                dialog = builder.create();
                return dialog;

            case 1:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.Show_c);

                DispatchJobsFilterSpecs[] filterSpecsArray = DispatchJobsFilterSpecs.values();
                CharSequence[] csItems = new CharSequence[filterSpecsArray.length];

                for (int i = 0; i < csItems.length; i++) {
                    csItems[i] = getResources().getString(filterSpecsArray[i].labelTextRes);
                }
                // The checked row comes from filterIndex when the dialog is built. Picking a row
                // stores its index as the new filter, refills the list and closes the dialog.
                builder.setSingleChoiceItems(csItems, filterIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        filterIndex = index;
                        refreshJobList();
                        dialog.dismiss();
                    }
                });
                return builder.create();

            default:
                return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dispatch_active_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_dispatch_deactivate:
                // Only the deactivate item is handled here. Every selection is still passed on to
                // the superclass.
                this.app.getTripProvider().stopState();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // With the listener removed, state changes that happen while the screen is hidden are not
        // delivered.
        this.app.getTripProvider().removeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {
        MenuItem item = pMenu.findItem(R.id.menu_dispatch_deactivate);
        int state = this.app.getTripProvider().getState();
        // Deactivate appears only while the provider state is 0, the same state that shows the
        // active view.
        item.setVisible(state == 0);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.app.getTripProvider().addListener(this);
        // Catches up on changes missed while paused. It has no effect unless the active view is
        // showing.
        refreshJobList();
        this.updateCreateJobButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("show", filterIndex);
    }

    // Job list filters: label shown in the chooser and text shown when the list is empty
    enum DispatchJobsFilterSpecs {
        /**
         * Declaration order sets the ordinals used as filterIndex, as the getJobsOfType argument,
         * as the dialog rows and as the saved value. Reordering the constants changes what each
         * stored index means.
         */
        ALL(R.string.All, R.string.No_jobs),
        UNASSIGNED(R.string.Unassigned, R.string.No_unassigned_jobs),
        ASSIGNED(R.string.Assigned, R.string.No_assigned_jobs),
        ACTIVE(R.string.Active, R.string.No_active_jobs);

        public final int labelTextRes;
        public final int emptyTextRes;

        DispatchJobsFilterSpecs(int labelTextRes, int emptyTextRes) {
            this.labelTextRes = labelTextRes;
            this.emptyTextRes = emptyTextRes;
        }
    }


}
