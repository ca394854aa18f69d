/*
 * Shows one job's details, looked up by the id passed as the jobid extra, with assign, cancel and
 * edit actions. onCreate builds the layout, inserts ten hidden stop rows after the pickup section,
 * binds them with the job view to a JobInfoUpdater and then loads the job. After that, state 2
 * events received between onResume and onPause reload it. When the job is no longer in the
 * provider's job store, the screen closes itself.
 */
package com.cyridor.dispatch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.util.JobInfoUpdater;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import java.util.ArrayList;

import app.dialog.RejectDialogBuilder;
import app.jobs.CompanyStateManager;
import app.dispatch3.HailedJob;
import app.queue.VehicleDrivers;

public class DispatchJobInfoActivity extends DriverAppActivity implements CompanyStateManager.StateListener {

    private DriverApp app;
    JobInfoUpdater updater;
    View jobInfoView;

    RejectDialogBuilder dialogHelper;


    long jobId = 0;

    /**
     * Finds the driver entry for the job's vehicle id. It passes the job and that driver's vehicle
     * to the updater, or null when no driver matches.
     */
    private void loadJob() {
        HailedJob job = this.app.getTripProvider().getJobStore().getById(this.jobId);
        if (job != null) {

            VehicleDrivers.DriverEntry driver = app.getTripProvider().getVehicleStore().getDriver(job.state.vehicleId);

            this.updater.update(job, (driver != null) ? driver.vehicle : null, true);

        } else {
            finish();
        }
    }

    @Override
    public void onStateChange(int state) {
        switch (state) {
            case 2:
                this.loadJob();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (DriverApp) getApplicationContext();
        this.updater = new JobInfoUpdater(this.app);
        this.dialogHelper = new RejectDialogBuilder(this);

        Bundle extras = this.getIntent().getExtras();

        this.jobId = extras.getLong("jobid");


        setContentView(R.layout.activity_dispatch_job_info);
        jobInfoView = this.findViewById(R.id.job_info);


        ArrayList<View> legStopViews = new ArrayList<View>(10);
        View pickupLayout = jobInfoView.findViewById(R.id.pickup_layout);

        ViewGroup insertPoint = (ViewGroup) pickupLayout.getParent();
        int index = insertPoint.indexOfChild(pickupLayout);

        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each row is inflated without being attached, then added at index+1+i so the rows sit in
        // order right after the pickup layout. With pickup at child 3, stops 1 to 10 land at
        // children 4 to 13. All rows start hidden.
        for (int i = 0; i < 10; i++) {
            View v = li.inflate(R.layout.item_leg_info, insertPoint, false);

            TextView tv = (TextView) v.findViewById(R.id.item_leg_desc_tv);

            // Labels are 1-based: the stop text followed by 1 through 10.
            tv.setText(this.getString(R.string.stop) + " " + Integer.toString(i + 1));

            legStopViews.add(v);

            insertPoint.addView(v, index + 1 + i);
            v.setVisibility(View.GONE);
        }

        // Binding must come before loadJob, because update writes into these bound views.
        this.updater.bind(jobInfoView, legStopViews);

        ((Button) this.findViewById(R.id.dji_assign_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(DispatchJobInfoActivity.this.app, DriverApp.resolveAlias(VehicleAssignActivity.class));
                Bundle extras = new Bundle();
                extras.putLong("jobid", jobId);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        ((Button) this.findViewById(R.id.dji_cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The job id is boxed into the confirm parameter and cancelCallback unboxes it.
                dialogHelper.show(R.string.Cancel_job, R.string.Are_you_sure_q, R.string.Yes, R.string.No, cancelCallback, new Long(jobId));
            }

        });

        ((Button) this.findViewById(R.id.dji_edit_job_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DispatchJobInfoActivity.this.app, DriverApp.resolveAlias(JobEditWebViewActivity.class));
                // Sent under the job_id key, unlike the jobid key used for the assign screen.
                intent.putExtra("job_id", jobId);
                startActivity(intent);
            }
        });


        // Initial fill. Later reloads come only through onStateChange while the screen is resumed.
        this.loadJob();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.app.getTripProvider().removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.app.getTripProvider().addListener(this);
    }

    /**
     * Sends the cancel for the confirmed job, using the boxed jobId that the cancel button passed
     * in.
     */
    RejectDialogBuilder.ConfirmCallback cancelCallback = new RejectDialogBuilder.ConfirmCallback() {
        @Override
        public void onConfirm(Object param) {
            app.getTripProvider().sendJobSelect((Long) param, 262144);
        }
    };

}
