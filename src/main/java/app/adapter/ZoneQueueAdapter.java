/*
 * Drives a list that shows a zone's vehicle queue, followed by zone summary rows when
 * settings.openZonesOnly is set. setData replaces the vehicle rows, the filter state and a copy of
 * the queued zone entries, then notifies the list. Positions below the vehicle count map to
 * VehicleItem rows drawn by VehicleQueueView. Higher positions are offset by that count into the
 * queued list and drawn by ZoneSummaryAdapter.ZoneSummaryView with the shared SummaryConfig.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyridor.common.data.vehicle.state.AvailabilityStatus;
import com.cyridor.dispatch.R;

import java.util.ArrayList;
import java.util.List;

import app.dispatch3.VehicleInfo;
import app.jobs.SessionManager;
import app.jobs.ZoneQueueStore;
import app.throttle.TimeFormats;

public class ZoneQueueAdapter extends BaseAdapter
{
    /**
     * Drawable ids that VehicleQueueView uses for waitIndex 1 (clearIcon) and waitIndex 2
     * (dispatchIcon).
     */
    public static int dispatchIcon = R.drawable.ic_tab_dispatch_unselected;
    public static int clearIcon= R.drawable.ic_clear;

    private boolean filterEnabled = false;
    private int filterZoneId = 0;
    private Context context=  null;

    /**
     * waitText starts null and is filled on the first bind, then reused, so the wait shown is the
     * one computed at that first bind.
     */
    public static class VehicleItem
    {
        String               waitText = null;
        int                  position;
        public VehicleInfo   vehicle;
        ZoneQueueStore.VehicleState status;


        public VehicleItem(int position, VehicleInfo vehicle, ZoneQueueStore.VehicleState status)
        {
            this.position = position;
            this.vehicle = vehicle;
            this.status = status;
        }
    }

    ArrayList<VehicleItem> vehicles = new ArrayList<>();
    List<ZoneSummaryAdapter.ZoneEntry> queued = new ArrayList<>();

    final ZoneSummaryAdapter.SummaryConfig settings;

    public ZoneQueueAdapter(Context context, ZoneSummaryAdapter.SummaryConfig settings)
    {
        this.context = context;
        this.settings = settings;
    }


    /**
     * Maps a list position to a queued entry by subtracting the vehicle count. With 3 vehicles and
     * 2 queued, positions 3 and 4 give entries 0 and 1, while position 2 (offset -1) or position 5
     * returns null.
     */
    public ZoneSummaryAdapter.ZoneEntry getQueueEntry(int position)
    {
        position -= vehicles.size();

        if (position >= 0 && position < queued.size())
        {
            return queued.get(position);
        }

        return null;
    }

    /**
     * The vehicles list is kept by reference, while queued is copied, so later changes to the
     * caller's queued list do not reach the rows.
     */
    public void setData(ArrayList<VehicleItem> vehicles, boolean filterEnabled, int filterZoneId, List<ZoneSummaryAdapter.ZoneEntry> queued)
    {
        this.filterEnabled = filterEnabled;
        this.filterZoneId = filterZoneId;
        this.vehicles = vehicles;
        this.queued   = new ArrayList<>(queued);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Queued rows are counted only when openZonesOnly is set; otherwise the list ends after
        // the last vehicle.
        return this.vehicles.size() + (this.settings.openZonesOnly? queued.size() : 0);
    }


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
     * Type 0 is a vehicle row and type 1 a zone summary row. The list recycles a view only into a
     * row of the same type, which keeps both casts in getView valid.
     */
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position < vehicles.size())
        {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (position < vehicles.size())
        {
            VehicleItem vehicle = vehicles.get(position);

            if (convertView == null) {
                return new VehicleQueueView(this.context, vehicle);
            }

            VehicleQueueView vqv = (VehicleQueueView) convertView;
            vqv.bind(vehicle);

            return vqv;
        }
        else
        {

            // Offset past the vehicle rows, so the first zone row uses queued index 0.
            int queuePosition = position - vehicles.size();


            ZoneSummaryAdapter.ZoneEntry state = queued.get( queuePosition );

            if (convertView == null)
            {
                return new ZoneSummaryAdapter.ZoneSummaryView(this.context, state, this.settings);
            }

            ZoneSummaryAdapter.ZoneSummaryView zoneSummaryView = (ZoneSummaryAdapter.ZoneSummaryView) convertView;

            zoneSummaryView.bind(state);

            return zoneSummaryView;
        }
    }

    private class VehicleQueueView extends LinearLayout
    {
        private TextView        vehicleId;
        private TextView        vehicleName;
        private TextView        positionText;
        private TextView waitText;
        private LinearLayout awayLayout;
        private LinearLayout busyLayout;
        private LinearLayout availableLayout;
        private LinearLayout clearingLayout;
        private View         waitedLayout;
        private View         vehicleLayout;
        private ImageView    waitIcon;


        public VehicleQueueView(Context context, VehicleItem vehicle)
        {
            super(context);

            this.setOrientation(LinearLayout.VERTICAL);

            inflate(context, R.layout.item_zone_queue_vehicle, this);

            this.vehicleId = (TextView) this.findViewById(R.id.vc_li_vehicleid);
            this.vehicleName = (TextView) this.findViewById(R.id.vc_li_vehiclename);
            this.positionText = (TextView) this.findViewById(R.id.zqv_li_pos_txt);
            this.waitText = (TextView) this.findViewById(R.id.zqv_li_wait_txt);
            this.awayLayout = (LinearLayout) this.findViewById(R.id.vc_li_away_layout);
            this.busyLayout = (LinearLayout) this.findViewById(R.id.vc_li_busy_layout);
            this.availableLayout = (LinearLayout) this.findViewById(R.id.vc_li_available_layout);
            this.clearingLayout = (LinearLayout) this.findViewById(R.id.vc_li_clearing_layout);
            this.waitedLayout = this.findViewById(R.id.zqv_li_waited_layout);
            this.vehicleLayout = this.findViewById(R.id.zqv_li_vehicle_layout);
            this.waitIcon  = (ImageView)this.findViewById(R.id.vc_li_wait_info_image);

            this.bind(vehicle);
        }


        public void bind(VehicleItem vehicle)
        {
            this.positionText.setText(vehicle.position + ".");

            // Any waitIndex other than 1 or 2 clears the icon, so a recycled row does not keep the
            // previous icon.
            switch (vehicle.status.waitIndex)
            {
                case 1:
                    this.waitIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), clearIcon));
                    break;

                case 2:
                    this.waitIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), dispatchIcon));
                    break;

                default:
                    this.waitIcon.setImageDrawable(null);
            }


            // When filtering is on, the vehicle block is hidden (GONE) unless status.vehicleId
            // equals filterZoneId. The id and name are then left unset, but the position, status
            // markers and wait time below are still bound.
            boolean filtered = filterEnabled && filterZoneId != vehicle.status.vehicleId;
            this.vehicleLayout.setVisibility(filtered? GONE: VISIBLE);


            if (!filtered)
            {
                if (vehicle.vehicle != null)
                {
                    this.vehicleId.setText("#" + Integer.toString(vehicle.vehicle.number));
                    this.vehicleName.setText(vehicle.vehicle.callsign);
                }
                else {
                    this.vehicleId.setText("#");
                    this.vehicleName.setText("-");
                }
            }

            // vehicleSize carries the availability code here. Each marker is GONE unless its code
            // matches, so none shows for an unmatched code.
            int state = vehicle.status.vehicleSize;
            this.availableLayout.setVisibility( state == AvailabilityStatus.FREE.getCode()?  VISIBLE : GONE);
            this.busyLayout.setVisibility(      state == AvailabilityStatus.BUSY.getCode()?  VISIBLE : GONE);
            this.awayLayout.setVisibility(      state == AvailabilityStatus.AWAY.getCode()?  VISIBLE : GONE);
            // status code 9 shows the clearing layout
            this.clearingLayout.setVisibility(  state == 9?  VISIBLE : GONE);


            // A waitMs of 0 hides the waited block and skips the wait text.
            boolean waitTimeAvailable = vehicle.status.waitMs != 0;


            this.waitedLayout.setVisibility( waitTimeAvailable? VISIBLE : GONE);

            if (waitTimeAvailable)
            {
                if (vehicle.waitText == null)
                {
                    // The cast applies to the millisecond difference before the division, giving
                    // whole seconds: a wait start 125000 ms before server time yields 125.
                    vehicle.waitText = TimeFormats.formatDurationText((int)(SessionManager.serverTimeMillis() - vehicle.status.waitMs)/1000);
                }

                this.waitText.setText(vehicle.waitText);
            }
        }
    }
}
