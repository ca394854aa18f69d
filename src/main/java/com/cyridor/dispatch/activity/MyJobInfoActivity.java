/*
 * Shows one job's details, with the job id taken from the "jobid" extra, and lets the driver
 * confirm an action on it from a dialog. onCreate builds the layout, inserts ten hidden stop rows
 * under the pickup row, binds them to a JobInfoUpdater and then loads the job. loadJobInfo
 * refreshes the bound views from the job manager, or closes the screen when the job is gone. While
 * resumed, the activity is registered as a job controller listener, and status or state callbacks
 * with value 1 trigger a reload.
 */
package com.cyridor.dispatch.activity;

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

import app.dispatch3.HailedJob;
import app.jobs.JobController;
import app.jobs.JobManager;

import app.dialog.RejectDialogBuilder;

public class MyJobInfoActivity extends DriverAppActivity implements JobController.StateListener, JobManager.Listener {
    private DriverApp app;

    /**
     * Zero until onCreate reads the extra; both loadJobInfo and the reject button use it.
     */
    long jobId = 0;

    JobInfoUpdater jobInfoUpdater;
    View jobInfoView;
    RejectDialogBuilder dialogHelper;

    /**
     * Looks the job up again on every call, so the views show the job manager's current copy; a
     * null lookup means the job no longer exists and the screen closes.
     */
    private void loadJobInfo() {
        HailedJob job = app.getJobManager().getJob(jobId);

        if (job != null) {
            jobInfoUpdater.update(job, null, false);
        } else {
            finish();
        }
    }

    @Override
    public void onStatusChanged(int newStatus) {
        // Only status 1 reloads the job; every other status is ignored.
        switch (newStatus) {
            case 1:
                loadJobInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int jobId, Object employment) {
        // Reloads only when the first argument equals 1, matching the status callback; the second
        // argument is not used.
        switch (jobId) {
            case 1:
                loadJobInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DriverApp) getApplicationContext();
        jobInfoUpdater = new JobInfoUpdater(app);
        dialogHelper = new RejectDialogBuilder(this);
        // getExtras() must return non-null here, so the starting intent has to carry extras; a
        // missing "jobid" key yields 0.
        jobId = getIntent().getExtras().getLong("jobid");

        setContentView(R.layout.activity_my_job_info);
        jobInfoView = (View) findViewById(R.id.job_info);

        ArrayList<View> legViews = new ArrayList<View>();

        View pickupLayout = jobInfoView.findViewById(R.id.pickup_layout);
        ViewGroup parent = (ViewGroup) pickupLayout.getParent();
        // Position of the pickup row; each stop row goes right after the previous one, so the rows
        // end up in the order Stop 1 to Stop 10 directly below pickup.
        int index = parent.indexOfChild(pickupLayout);


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Pre-inflate hidden stop rows right after the pickup row
        for (int i = 0; i < 10; i++) {
            View legView = inflater.inflate(R.layout.item_leg_info, parent, false);
            ((TextView) legView.findViewById(R.id.item_leg_desc_tv)).setText(getString(R.string.stop) + " " + Integer.toString(i + 1));
            legViews.add(legView);

            index += 1;
            parent.addView(legView, index);
            // Rows start hidden; JobInfoUpdater receives them through legViews and decides which
            // ones to show.
            legView.setVisibility(View.GONE);
        }

        jobInfoUpdater.bind(jobInfoView, legViews);
        Button clearButton = (Button) findViewById(R.id.mji_reject_button);
        // Evaluated once at creation, so the button state does not change while the screen stays
        // open.
        clearButton.setEnabled(app.getJobController().canCloseJob(jobId, false));
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The job id travels through the dialog as its param and comes back to
                // confirmListener.
                dialogHelper.show(R.string.Reject_job, R.string.Are_you_sure_q, R.string.Yes, R.string.No, confirmListener, new Long(jobId));
            }

        });

        loadJobInfo();
    }

    RejectDialogBuilder.ConfirmCallback confirmListener = new RejectDialogBuilder.ConfirmCallback() {
        @Override
        public void onConfirm(Object param) {
            // A null param is ignored and the screen stays open; otherwise the controller gets
            // arriveAtJob with the id and the screen closes.
            if (param != null) {
                app.getJobController().arriveAtJob((Long) param);
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with addListener in onResume, so controller callbacks only arrive while the
        // screen is in the foreground.
        app.getJobController().removeListener(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        app.getJobController().addListener(this);
    }
}
