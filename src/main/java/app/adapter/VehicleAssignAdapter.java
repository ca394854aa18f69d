/*
 * Feeds a list of assignment candidates into an Android list. Each Candidate pairs a vehicle with
 * its shift stats, a status code and a distance, and getView turns it into a CandidateView row.
 * setCandidates swaps in a new list and notifies the list, which then calls getCount and getView.
 * Rows are reused by rebinding a recycled CandidateView rather than inflating a new one. Each row
 * shows the vehicle id and callsign, the driver, distance and status only when a driver is set,
 * and always the load as a whole percent and the queue count.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.common.data.vehicle.state.AvailabilityStatus;
import com.cyridor.dispatch.R;

import java.util.ArrayList;

import app.dispatch3.PackedRecord;
import app.dispatch3.VehicleInfo;
import app.geo.UnitFormatter;
import app.queue.VehicleDrivers;

public class VehicleAssignAdapter extends BaseAdapter
{
    private Context context=  null;

    /**
     * Row data. bind compares status against the AvailabilityStatus codes, and distance stays 0
     * until a caller sets it.
     */
    public static class Candidate
    {
        public VehicleInfo       vehicle;
        VehicleDrivers.ShiftInfo stats;
        PackedRecord            assignment;
        int                      status;
        public float             distance = 0;

        public Candidate(VehicleInfo vehicle, VehicleDrivers.ShiftInfo stats, PackedRecord assignment, int status)
        {
            this.vehicle    = vehicle;
            this.stats      = stats;
            this.assignment = assignment;
            this.status     = status;

            AvailabilityStatus.NONE.getCode();

        }
    }

    ArrayList<Candidate> candidates = new ArrayList<>();

    public VehicleAssignAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * index is a list position, so it must lie between 0 and getCount()-1 or ArrayList throws.
     */
    public Candidate getCandidate(int index)
    {
        return candidates.get(index);
    }

    /**
     * The list is held by reference, not copied, so later edits by the caller show up at the next
     * redraw.
     */
    public void setCandidates(ArrayList<Candidate> candidates)
    {
        this.candidates = candidates;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return candidates.size();
    }


    /**
     * Returns the position itself, not the Candidate; callers that need the data use getCandidate.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * The adapter has a single view type, so any recycled convertView is a CandidateView and the
     * cast holds. A fresh view binds itself in its constructor.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Candidate vehicle = candidates.get(position);

        if (convertView == null)
        {
            return new CandidateView(this.context, vehicle);
        }

        CandidateView vqv = (CandidateView)convertView;
        vqv.bind(vehicle);

        return vqv;
    }

    private class CandidateView extends LinearLayout
    {
        private TextView    vehicleId;
        private TextView    vehicleName;
        private TextView driver;
        private TextView      load;
        private TextView      distance;
        private TextView      jobs;

        private LinearLayout awayLayout;
        private LinearLayout busyLayout;
        private LinearLayout availableLayout;


        public CandidateView(Context context, Candidate c)
        {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);

            inflate(context, R.layout.item_vehicle_assign_candidate, this);

            this.vehicleId = (TextView) this.findViewById(R.id.vc_li_vehicleid);
            this.vehicleName = (TextView) this.findViewById(R.id.vc_li_vehiclename);
            this.driver = (TextView) this.findViewById(R.id.vc_li_driver);
            this.load = (TextView) this.findViewById(R.id.vc_li_load_tv);
            this.distance = (TextView) this.findViewById(R.id.vc_li_distance_tv);
            this.jobs = (TextView) this.findViewById(R.id.vc_li_jobs_tv);

            this.awayLayout = (LinearLayout) this.findViewById(R.id.vc_li_away_layout);
            this.busyLayout = (LinearLayout) this.findViewById(R.id.vc_li_busy_layout);
            this.availableLayout  = (LinearLayout) this.findViewById(R.id.vc_li_available_layout);

            this.bind(c);
        }


        /**
         * Both branches set every text and status layout, so a recycled row never keeps the
         * previous candidate's driver, distance or status.
         */
        public void bind(Candidate c)
        {
            this.vehicleId.setText("#"+Integer.toString(c.vehicle.vehicleId));
            this.vehicleName.setText(c.vehicle.callsign);

            // Without a driver, the distance and all three status markers are blanked. Otherwise
            // the marker whose code equals status shows, and the others stay invisible but keep
            // their space.
            if (c.vehicle.driver!=null)
            {
                this.driver.setText(c.vehicle.driver.firstName + ' ' + c.vehicle.driver.lastName);
                this.distance.setText(UnitFormatter.formatDistance(c.distance));

                this.awayLayout.setVisibility(c.status == AvailabilityStatus.AWAY.getCode() ?  View.VISIBLE : View.INVISIBLE);
                this.busyLayout.setVisibility(c.status == AvailabilityStatus.BUSY.getCode() ?  View.VISIBLE : View.INVISIBLE);
                this.availableLayout.setVisibility(c.status == AvailabilityStatus.FREE.getCode() ?  View.VISIBLE : View.INVISIBLE);
            }
            else
            {
                this.driver.setText("no one");
                this.distance.setText(" - ");
                this.awayLayout.setVisibility(View.INVISIBLE);
                this.busyLayout.setVisibility(View.INVISIBLE);
                this.availableLayout.setVisibility(View.INVISIBLE);
            }

            // loadFactor is scaled to a percent and truncated: 0.756 gives 75.6, shown as 75.
            this.load.setText(Integer.toString((int)(c.stats.loadFactor * 100.f)) );
            this.jobs.setText(Integer.toString(c.stats.getQueueCount()) );

        }
    }
}
