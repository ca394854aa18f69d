/*
 * Shows a vehicle's schedule as one list that mixes queued jobs and away periods. Each
 * ScheduleEntry's type field picks the row: type 1 is a job row drawn from the JobManager by id,
 * and types 2 and 3 are away rows. getItemViewType and getViewTypeCount declare the two row kinds,
 * so a recycled view handed to getView is of the class the cast expects. Job rows fetch the job
 * from the manager on each bind rather than keeping it.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch3.HailedJob;
import app.dispatch3.VehicleStatus;
import app.jobs.JobManager;
import app.throttle.TimeFormats;

import com.cyridor.dispatch.R;

import java.util.ArrayList;

public class QueueAdapter extends BaseAdapter {

    private Context context = null;

    private JobManager queueManager = null;

    ArrayList<VehicleStatus.ScheduleEntry> entries = new ArrayList<>();

    public QueueAdapter(Context context, JobManager queueManager) {
        this.context = context;
        this.queueManager = queueManager;
    }

    public VehicleStatus.JobEntry getQueueJob(int position) {
        VehicleStatus.ScheduleEntry entry = entries.get(position);
        // Only type 1 entries are cast to JobEntry; any other row gives null, so callers must
        // check before use.
        return (entry.type == 1 ? (VehicleStatus.JobEntry)entry : null);
    }

    public void setEntries(ArrayList<VehicleStatus.ScheduleEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Job rows map to view type 0 and both away kinds to 1. Types 2 and 3 both use QueueAwayView,
     * so they may reuse each other's views.
     */
    @Override
    public int getItemViewType(int position) {
        VehicleStatus.ScheduleEntry entry = entries.get(position);
        switch (entry.type) {
            case 2:
            case 3:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, or the list could pass
        // a view of the wrong class to getView.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        VehicleStatus.ScheduleEntry entry = entries.get(position);

        switch (entry.type) {
            case 1: {
                VehicleStatus.JobEntry job_entry = (VehicleStatus.JobEntry) entry;
                if (convertView == null) {
                    view = new QueueJobView(context, job_entry.jobId);
                } else {
                    view = convertView;
                    ((QueueJobView) view).bind(job_entry.jobId);
                }
                break;
            }
            case 2: {
                VehicleStatus.StopEntry stop_entry = (VehicleStatus.StopEntry) entry;
                if (convertView == null) {
                    view = new QueueAwayView(context, stop_entry);
                } else {
                    view = convertView;
                    ((QueueAwayView) view).bind(stop_entry);
                }
                break;
            }
            case 3: {
                // Type 3 rows are not filled from their own entry; each is shown with a new
                // StopEntry built from fixed arguments, so all such rows display the same values.
                VehicleStatus.StopEntry stop_entry = new VehicleStatus.StopEntry(0, 1, 0L, 0);
                if (convertView == null) {
                    view = new QueueAwayView(context, stop_entry);
                } else {
                    view = convertView;
                    ((QueueAwayView) view).bind(stop_entry);
                }
                break;
            }
        }

        return view;
    }

    private class QueueAwayView extends LinearLayout {

        private TextView whenView;
        private TextView durationView;

        public QueueAwayView(Context context, VehicleStatus.StopEntry entry) {
            super(context);

            setOrientation(VERTICAL);
            inflate(context, R.layout.item_queue_away, this);

            setBackgroundResource(R.drawable.queue_away_item_bg);

            this.whenView = (TextView)findViewById(R.id.queue_away_item_when_tv);
            this.durationView = (TextView)findViewById(R.id.queue_away_item_when_duration_tv);

            bind(entry);
        }

        public void bind(VehicleStatus.StopEntry entry) {
            // The layout is inflated once in the constructor; rebinding only changes these two
            // texts, the start time and the duration.
            whenView.setText(TimeFormats.formatTimestamp(entry.timeMillis));
            durationView.setText(TimeFormats.formatHoursMinutesShort(entry.duration));
        }
    }

    private class QueueJobView extends LinearLayout {

        private TextView fromView;
        private TextView toView;
        private TextView whenView;
        private TextView passengerView;
        private TextView infoView;

        private LinearLayout toLayout;
        private LinearLayout infoLayout;

        public QueueJobView(Context context, long jobId) {
            super(context);

            setOrientation(VERTICAL);

            inflate(context, R.layout.item_queue_job, this);

            setBackgroundResource(R.drawable.queue_job_item_bg);

            this.fromView = (TextView)findViewById(R.id.from);
            this.toView = (TextView)findViewById(R.id.to);
            this.whenView = (TextView)findViewById(R.id.when);
            this.passengerView = (TextView)findViewById(R.id.passenger);
            this.infoView = (TextView)findViewById(R.id.info);

            this.toLayout = (LinearLayout)findViewById(R.id.qj_item_to_layout);
            this.infoLayout = (LinearLayout)findViewById(R.id.qj_item_info_layout);

            bind(jobId);
        }

        public void bind(long jobId) {
            // The job is looked up by id at bind time, so the row shows the manager's current job
            // object rather than one stored in the view.
            HailedJob item = queueManager.getJob(jobId);

            if (item != null) {
                fromView.setText(item.route.fromText);
                toView.setText(item.route.toText);
                // The destination block is hidden when the route's destination has no coordinates,
                // and the info block is hidden when the extra info is empty.
                toLayout.setVisibility(item.route.to.hasCoordinates() ? View.VISIBLE : View.GONE);
                whenView.setText(TimeFormats.formatTimestamp(item.scheduledTime));
                passengerView.setText(item.client.name);
                infoView.setText(item.getExtra().info);
                infoLayout.setVisibility(item.getExtra().info.length() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
