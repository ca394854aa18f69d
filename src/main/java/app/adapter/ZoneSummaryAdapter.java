/*
 * Builds the zone summary list. setZones filters and sorts ZoneEntry items, and each row is a
 * ZoneSummaryView that shows vehicle counts by status, the wait time, soon-due job counts from a
 * JobFilter, per-slot history counts and an optional order label. One SummaryConfig holds the
 * lookahead, display flags, sort order, history settings and future-job filter. The adapter passes
 * that same object to every view it creates, so setFutureJobs reaches rows at their next bind.
 * ZoneEntry caches the wait text and the soon counts on the first bind, so they stay fixed until
 * the entry is replaced.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.common.data.api.v2.ZoneApiTypes;
import com.cyridor.common.data.util.IntegerIntegerMap;
import com.cyridor.common.data.vehicle.state.VehicleZoneStatus;
import com.cyridor.dispatch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.assignment.GeoZone;
import app.command.JobFilter;
import app.dispatch3.JobSnapshot;
import app.jobs.SessionManager;
import app.throttle.TimeFormats;
import zone.ZoneAvailability;

public class ZoneSummaryAdapter extends BaseAdapter
{
    /**
     * Settings shared by the adapter and its rows. lookahead is the number of milliseconds added
     * to server time to form the horizon, and futureJobs stays null until setFutureJobs.
     */
    static public class SummaryConfig
    {
        long lookahead;
        boolean showUpcoming;
        ZoneOrder order;
        ZoneApiTypes.ZoneHistoryInfo history;
        boolean openZonesOnly;
        boolean showLabels;
        JobFilter futureJobs = null;

    }

    SummaryConfig config = new SummaryConfig();

    /**
     * Sorts zone entries in setZones and also supplies the per-zone text shown in the extra label
     * when showLabels is on.
     */
    public interface ZoneOrder extends Comparator<ZoneEntry>
    {
        String label(int zoneId);
    }

    /**
     * Copy of the constructor flag that setZones reads, so changing config.openZonesOnly later
     * does not change which zones are kept.
     */
    final boolean openZonesOnly;

    private Context context = null;

    /**
     * busSoon, carSoon and wcSoon start at -1, meaning not yet counted. bind fills them from
     * futureJobs and reuses them afterwards.
     */
    public static class ZoneEntry
    {
        public GeoZone                zone;
        public JobSnapshot            counts;
        public ZoneAvailability       availability;
        public ZoneApiTypes.SlotCounts slotCounts;

        String waitText = null;

        public int busSoon = -1;
        public int carSoon = -1;
        public int wcSoon = -1;


        public ZoneEntry(GeoZone zone, JobSnapshot snapshot, ZoneAvailability availability, ZoneApiTypes.SlotCounts slotCounts)
        {
            this.zone         = zone;
            this.counts       = snapshot;
            this.availability = availability;
            this.slotCounts = slotCounts;
        }
    }

    ArrayList<ZoneEntry> zones = new ArrayList<>();

    public ZoneSummaryAdapter(Context context, long lookahead, boolean showUpcoming,
                              ZoneOrder order, ZoneApiTypes.ZoneHistoryInfo history,
                              boolean openZonesOnly, boolean showLabels)
    {
        this.context = context;

        this.config.lookahead = lookahead;
        this.config.showUpcoming = showUpcoming;
        this.config.order    = order;
        this.config.history  = history;
        this.config.openZonesOnly = openZonesOnly;
        this.config.showLabels = showLabels;
        this.openZonesOnly = openZonesOnly;
    }

    public SummaryConfig  getConfig()
    {
        return this.config;
    }

    /**
     * The argument is a position in the filtered, sorted list, not a zone id.
     */
    public ZoneEntry getZone(int id)
    {
        return this.zones.get(id);
    }

    /**
     * Stored on the shared config, so rows pick it up at their next bind. Entries already counted
     * keep their cached numbers.
     */
    public void setFutureJobs(JobFilter jobs)
    {
        this.config.futureJobs = jobs;
    }

    /**
     * The horizon is fixed once per call: with a lookahead of 600000 ms it is ten minutes past the
     * current server time, and every availability is tested at that instant.
     */
    public void setZones(ArrayList<ZoneEntry> zones)
    {
        long horizon = SessionManager.serverTimeMillis() + this.config.lookahead;

        this.zones = new ArrayList<>();

        for (ZoneEntry entry : zones)
        {
            // With openZonesOnly, only entries whose zone has parentId 0 are considered.
            if (this.openZonesOnly && entry.zone.parentId != 0)
            {
                continue;
            }

            // An entry is kept if it has counts, or if its availability is open at the horizon;
            // all others are dropped.
            if (entry.counts != null || (entry.availability != null && entry.availability.isAvailableAt(horizon)))
            {
                this.zones.add(entry);
            }
        }

        // The result is a fresh list, so the caller's list is neither reordered nor filtered.
        Collections.sort(this.zones, this.config.order);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return this.zones.size();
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
     * All rows share one view type, so a recycled convertView is a ZoneSummaryView built with this
     * same config.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ZoneEntry state = this.zones.get(position);

        if (convertView == null)
        {
           return new ZoneSummaryView(this.context, state, this.config);
        }

        ZoneSummaryView zoneSummaryView = (ZoneSummaryView)convertView;

        zoneSummaryView.bind(state);

        return zoneSummaryView;
    }

    /**
     * One row of the zone list. Its config is fixed at construction, and bind can be called
     * repeatedly on recycled instances.
     */
    public static class ZoneSummaryView extends LinearLayout
    {
        final SummaryConfig config;

        private TextView        zoneId;
        private TextView        zoneName;
        private TextView        availableText;
        private TextView        busyText;
        private TextView        awayText;
        private LinearLayout    awayLayout;
        private LinearLayout    busyLayout;
        private LinearLayout    availableLayout;
        private View            waitLayout;
        private TextView        waitText;
        private View            upcomingLayout;
        private View            soonLayout;

        private View            carSoon;
        private View            busSoon;
        private View            wcSoon;

        private TextView        carSoonCount;
        private TextView        busSoonCount;
        private TextView        wcSoonCount;

        private LinearLayout    fullLayout;
        private LinearLayout    jobAvailableLayout;
        private TextView        jobAvailableTitle;
        private TextView        jobAvailableTime;
        private LinearLayout historyLayout; // contains list of TextViews
        private Map<Integer, TextView> slotViews = new HashMap<>();
        private TextView extraLabel;

        public ZoneSummaryView(Context context, ZoneEntry state, SummaryConfig config)
        {
            super(context);

            this.config = config;
            this.setOrientation(LinearLayout.VERTICAL);

            inflate(context, R.layout.item_zone_queue_summary, this);

            this.zoneId = (TextView)this.findViewById(R.id.zqs_li_zoneid_txt);
            this.zoneName = (TextView)this.findViewById(R.id.zqs_li_zonename_txt);
            this.availableText = (TextView)this.findViewById(R.id.zqs_available_txt);
            this.busyText = (TextView)this.findViewById(R.id.zqs_busy_txt);
            this.awayText = (TextView)this.findViewById(R.id.zqs_away_txt);

            this.awayLayout = (LinearLayout)this.findViewById(R.id.vc_li_away_layout);
            this.busyLayout = (LinearLayout)this.findViewById(R.id.vc_li_busy_layout);
            this.availableLayout = (LinearLayout)this.findViewById(R.id.vc_li_available_layout);
            this.waitLayout = this.findViewById(R.id.zqs_li_wait_layout);
            this.waitText = (TextView)this.findViewById(R.id.zqs_li_wait_txt);
            this.upcomingLayout = this.findViewById(R.id.zqs_li_upcoming_jobs_layout);
            this.soonLayout = this.findViewById(R.id.vc_li_soon_layout);

            this.carSoon = this.findViewById(R.id.vc_li_car_soon);
            this.busSoon = this.findViewById(R.id.vc_li_bus_soon);
            this.wcSoon  = this.findViewById(R.id.vc_li_wc_soon);

            this.carSoonCount = (TextView)this.findViewById(R.id.vc_li_car_soon_cnt);
            this.busSoonCount = (TextView)this.findViewById(R.id.vc_li_bus_soon_cnt);
            this.wcSoonCount  = (TextView)this.findViewById(R.id.vc_li_wc_soon_cnt);

            this.fullLayout   = (LinearLayout)this.findViewById(R.id.vc_li_full_layout);
            this.jobAvailableLayout = (LinearLayout)this.findViewById(R.id.zqs_li_job_available_layout);
            this.jobAvailableTitle = (TextView)this.findViewById(R.id.zqs_li_job_available_title);
            this.jobAvailableTime = (TextView)this.findViewById(R.id.zqs_li_job_available_time);

            this.historyLayout = (LinearLayout)this.findViewById(R.id.zqs_li_history_layout);


            // History slot views are built only here, whenever history is enabled. bind shows
            // them only for zones with parentId <= 0.
            if (this.config.history.enabled)
            {
                this.historyLayout.setVisibility(View.VISIBLE);
                // Converts 3 dp to pixels with rounding: at density 2.0 this is 6.5, truncated to
                // 6.
                int padding = (int)(getResources().getDisplayMetrics().density*3+0.5f);

                // Creates one TextView per configured slot, keyed by slot_id in slotViews so that
                // bind can update its count later. Each text starts at zero.
                for (ZoneApiTypes.ZoneHistorySlotMapping mapping : this.config.history.slots)
                {
                    TextView text = new TextView(this.getContext());
                    text.setText(mapping.label+": 0");

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
                    text.setLayoutParams(params);
                    text.setTextAppearance(this.getContext(), R.style.LargeFont);
                    text.setPadding(padding, 0, padding, 0);
                    historyLayout.addView(text);
                    slotViews.put(mapping.slot_id, text);
                }
            }
            else
            {
                historyLayout.setVisibility(View.GONE);
            }

            // The label view is added after the inflated layout, so it appears as the last child
            // of this vertical row.
            if (config.showLabels)
            {
                extraLabel = new TextView(this.getContext());
                extraLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                this.addView(extraLabel);
            }

            this.bind(state);
        }

        /**
         * Missing status codes count as zero, so a partial map still gives a number for every
         * column.
         */
        private int countOf(IntegerIntegerMap extraMap, VehicleZoneStatus status)
        {
            Integer v = extraMap.get(status.getCode());

            if (v != null)
            {
                return v;
            }

            return 0;
        }

        private String countText(IntegerIntegerMap extraMap, VehicleZoneStatus status)
        {
            return Integer.toString(this.countOf(extraMap, status) );
        }


        public void bind(ZoneEntry state)
        {
            // Rows for zones with a nonzero parentId are indented. At density 1.5 the left padding
            // is 48 px (32 dp) instead of 12 px (8 dp).
            float scale = this.getResources().getDisplayMetrics().density;

            int padding = (int)(8*scale+0.5f);
            int paddingLeft = (state.zone == null || state.zone.parentId == 0)? padding : (int)(32*scale+0.5f);

            this.fullLayout.setPadding(paddingLeft, padding, padding, padding);
            // The away marker is hidden on every bind, whatever the counts.
            this.awayLayout.setVisibility(View.GONE);



            this.zoneId.setText(Integer.toString(state.zone.id) + '.');
            this.zoneName.setText(state.zone.name);

            if (state.counts != null)
            {
                // With a status map, busy combines BUSY and CLEARING: FREE 3, BUSY 1 and CLEARING
                // 2 show 3 available and 3 busy. Without a map, stageId and statusCode fill the
                // available and busy texts and away is 0.
                IntegerIntegerMap extraMap = state.counts.extraMap;
                if (extraMap != null)
                {
                    this.availableText.setText(this.countText(extraMap, VehicleZoneStatus.FREE));
                    this.busyText.setText(Integer.toString(this.countOf(extraMap, VehicleZoneStatus.BUSY) + this.countOf(extraMap, VehicleZoneStatus.CLEARING) ));
                    this.awayText.setText(this.countText(extraMap, VehicleZoneStatus.AWAY));
                }
                else
                {
                    this.availableText.setText(Integer.toString(state.counts.stageId));
                    this.busyText.setText(Integer.toString(state.counts.statusCode));
                    this.awayText.setText(Integer.toString(0));
                }

                // The busy marker shows only when stageId is not positive and statusCode is
                // positive. The available marker and the wait block show only for a positive
                // stageId.
                this.busyLayout.setVisibility(state.counts.stageId <= 0 && state.counts.statusCode > 0? View.VISIBLE : View.INVISIBLE);
                this.availableLayout.setVisibility(state.counts.stageId > 0? View.VISIBLE : View.INVISIBLE);

                this.waitLayout.setVisibility(state.counts.stageId <= 0? View.GONE : View.VISIBLE);

                // Computed once per entry: a positive timeMillis gives whole seconds since that
                // time, otherwise an empty string.
                if (state.waitText == null)
                {
                    state.waitText = state.counts.timeMillis > 0? TimeFormats.formatDurationText((int)(SessionManager.serverTimeMillis() - state.counts.timeMillis) / 1000) :  "";
                }
            }
            else
            {

                // Without counts, every number is 0 and the wait block is removed; waitText keeps
                // whatever value the entry has already cached.
                this.availableText.setText(Integer.toString(0));
                this.busyText.setText(Integer.toString(0));
                this.awayText.setText (Integer.toString(0));

                this.busyLayout.setVisibility(View.INVISIBLE);
                this.availableLayout.setVisibility(View.INVISIBLE);

                this.waitLayout.setVisibility(View.GONE);
            }

            this.waitText.setText(state.waitText);
            // The background and the upcoming block are reset first, so a recycled row does not
            // keep a future-job color from its previous zone.
            this.setBackgroundColor(this.getResources().getColor(R.color.black));
            this.jobAvailableLayout.setVisibility(View.GONE);

            boolean hasJobs = false;


            // Soon counts are considered only when the zone has availability and lookahead is
            // positive. Otherwise hasJobs stays false and the soon and upcoming blocks go
            // invisible.
            if (state.availability != null && config.lookahead > 0)
            {
                long now     = SessionManager.serverTimeMillis();
                long horizon = now + config.lookahead;


                // The counts are queried again only while any of them is still -1. The two
                // countInRange calls differ only in their bound arguments.
                if (this.config.futureJobs != null && (state.carSoon == -1 || state.busSoon == -1 || state.wcSoon == -1))
                {
                    state.carSoon = this.config.futureJobs.countInRange(state.availability, -1, 4, horizon);
                    state.busSoon = this.config.futureJobs.countInRange(state.availability, 5, -1, horizon);
                    state.wcSoon  = this.config.futureJobs.countPending(state.availability, horizon);
                }

                if (state.carSoon > 0 || state.busSoon > 0 || state.wcSoon > 0)
                {
                    hasJobs = true;

                    // Icons are INVISIBLE when their count is zero, so they keep their slot, while
                    // the count texts collapse with GONE.
                    this.carSoon.setVisibility(state.carSoon > 0? View.VISIBLE : View.INVISIBLE);
                    this.busSoon.setVisibility(state.busSoon > 0? View.VISIBLE : View.INVISIBLE);
                    this.wcSoon.setVisibility(state.wcSoon > 0? View.VISIBLE : View.INVISIBLE);

                    this.carSoonCount.setVisibility(state.carSoon > 0?  View.VISIBLE : View.GONE);
                    this.busSoonCount.setVisibility(state.busSoon > 0?  View.VISIBLE : View.GONE);
                    this.wcSoonCount.setVisibility(state.wcSoon > 0?  View.VISIBLE : View.GONE);

                    this.carSoonCount.setText(Integer.toString(state.carSoon));
                    this.busSoonCount.setText(Integer.toString(state.busSoon));
                    this.wcSoonCount.setText(Integer.toString(state.wcSoon));

                    if (this.config.futureJobs != null)
                    {
                        boolean configure = false;

                        // A matching period gives the reserved color; failing that, an eligible
                        // job gives the qualified color. configure records that one of them
                        // applied.
                        if (this.config.futureJobs.hasMatchingPeriod(state.availability, horizon))
                        {
                            this.setBackgroundColor(this.getResources().getColor(R.color.futurejob_reserved));
                            configure = true;
                        }
                        else if (this.config.futureJobs.hasEligible(state.availability, horizon))
                        {
                            this.setBackgroundColor(this.getResources().getColor(R.color.futurejob_qualified));
                            configure = true;
                        }

                        // The upcoming block needs showUpcoming, one of the two colors and a next
                        // time different from the horizon. A positive time is shown as a duration
                        // in seconds, so 90000 becomes 90 for formatShortDuration; zero or less
                        // shows available now.
                        long time = this.config.futureJobs.nextEligibleTime(state.availability, horizon);

                        this.jobAvailableLayout.setVisibility(View.GONE);

                        if (this.config.showUpcoming && configure && time != horizon)
                        {
                            this.jobAvailableLayout.setVisibility(View.VISIBLE);

                            if (time > 0)
                            {
                                this.jobAvailableTitle.setText(R.string.upcoming);
                                this.jobAvailableTime.setTextColor(Color.parseColor("#fff960"));
                                this.jobAvailableTime.setText(TimeFormats.formatShortDuration((int)(time/1000)));
                            }
                            else {
                                this.jobAvailableTitle.setText(R.string.available);
                                this.jobAvailableTime.setTextColor(Color.parseColor("#18ff00"));
                                this.jobAvailableTime.setText(R.string.now);
                            }
                        }
                    }
                }
            }

            // INVISIBLE keeps the space of these blocks, so rows with and without jobs line up.
            this.upcomingLayout.setVisibility(hasJobs ? VISIBLE : INVISIBLE);
            this.soonLayout.setVisibility(hasJobs? VISIBLE : INVISIBLE);


            // History counts appear only on zones with parentId 0 or less. Each slot's count is
            // read from slotCounts under its slot_id as a string key, with 0 when the key is
            // absent.
            if (this.config.history.enabled)
            {
                this.historyLayout.setVisibility(state.zone.parentId <= 0 ? View.VISIBLE : View.GONE);

                for (ZoneApiTypes.ZoneHistorySlotMapping mapping : this.config.history.slots)
                {
                    TextView text = this.slotViews.get(mapping.slot_id);

                    // Slots without a view from the constructor are skipped.
                    if (text != null)
                    {
                        int count = 0;

                        if (state.slotCounts != null)
                        {
                            Integer value = state.slotCounts.get(Integer.toString(mapping.slot_id));
                            if (value != null)
                            {
                                count = value;
                            }
                        }

                        text.setText(String.format("%s: %d", mapping.label, count));
                    }
                }
            }

            // extraLabel exists only if showLabels was on when the view was built, hence the null
            // check.
            if (this.config.showLabels && extraLabel != null)
            {
                this.extraLabel.setText(this.config.order.label(state.zone.id));
            }

        }
    }
}
