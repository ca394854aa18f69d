/*
 * Lists queued HailedJob objects in time order, showing pickup, destination, time, passenger and
 * extra info for each row. setJobs takes the caller's list, sorts it in place and redraws. getView
 * builds or reuses a QueueJobItemView and binds the job at that position. The row layout and
 * binding match the job rows of QueueAdapter, but here the row takes the job object directly
 * instead of an id.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch3.HailedJob;
import app.throttle.TimeFormats;

import com.cyridor.dispatch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QueueJobAdapter extends BaseAdapter {

    private Context context = null;

    ArrayList<HailedJob> jobs = new ArrayList<>();

    public QueueJobAdapter(Context context) {
        this.context = context;
    }

    public HailedJob getJob(int position) {
        // There is no range check, so an out-of-range position throws IndexOutOfBoundsException
        // from ArrayList.
        return jobs.get(position);
    }

    public void setJobs(ArrayList<HailedJob> jobs) {
        // The list is kept and sorted by reference, so the caller's ArrayList is reordered too.
        this.jobs = jobs;

        // Jobs without a scheduled time are ordered by their creation time.
        Collections.sort(this.jobs,  new Comparator<HailedJob>() {
            @Override
            public int compare(HailedJob lhs, HailedJob rhs) {
                // For example, a job filed at 9000 ms with no schedule sorts before one scheduled
                // at 12000 ms, since 9 is less than 12 seconds.
                long left = (lhs.scheduledTime == 0 ? lhs.filedTime : lhs.scheduledTime);
                long right = (rhs.scheduledTime == 0 ? rhs.filedTime : rhs.scheduledTime);
                // Compares in whole seconds, so keys within the same second tie. For example,
                // 5000 ms and 5999 ms both give 5.
                long leftSec = left / 1000;
                long rightSec = right / 1000;
                // Collections.sort is stable, so jobs whose keys fall in the same second keep
                // their input order.
                return leftSec < rightSec ? -1 : (leftSec == rightSec ? 0 : 1);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        HailedJob t = jobs.get(position);

        if (convertView == null) {
            view = new QueueJobItemView(context, t);
        } else {
            view = convertView;
            ((QueueJobItemView)view).bind(t);
        }

        return view;
    }

    private class QueueJobItemView extends LinearLayout {
        private TextView fromView;
        private TextView toView;
        private TextView whenView;
        private TextView passengerView;
        private TextView infoView;

        private LinearLayout toLayout;
        private LinearLayout infoLayout;

        public QueueJobItemView(Context context, HailedJob item) {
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

            bind(item);
        }

        public void bind(HailedJob item) {
            if (item != null) {
                fromView.setText(item.route.fromText);
                toView.setText(item.route.toText);
                // Hides the destination row when the destination has no coordinates, and the info
                // row when the extra info text is empty.
                toLayout.setVisibility(item.route.to.hasCoordinates() ? View.VISIBLE : View.GONE);
                whenView.setText(TimeFormats.formatTimestamp(item.scheduledTime));
                passengerView.setText(item.client.name);
                infoView.setText(item.getExtra().info);
                infoLayout.setVisibility(item.getExtra().info.length() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
