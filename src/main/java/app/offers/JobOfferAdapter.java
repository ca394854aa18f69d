/*
 * Builds the rows of a driver's job offer list. updateItems filters the given offers through
 * isShown and the adapter's OfferFilter, sorts them with the supplied comparator and notifies the
 * list, and getView then creates or reuses an OfferItemView for each position. Each row inflates
 * one layout, and bind fills it from the offer's job data, the session's HideFlags (or default
 * flags), the last location fix and zone lookups. The row's buttons call the app's job offer
 * manager with the offer index, and the offer's state chooses the colours, the status text and
 * which controls are visible.
 */
package app.offers;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.order.Source;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.JobOfferActivity;
import com.cyridor.driver.app.DriverApp;

import app.assignment.GeoZone;
import app.dispatch3.HideFlags;
import app.dispatch3.MicroPoint;
import app.geo.LastFix;
import app.geo.UnitFormatter;
import app.jobs.SessionManager;
import app.offers2.JobOffer;
import app.serialize.FareUtils;
import app.throttle.TimeFormats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Adapter class that adapts the list of job offers.
 * Offer states: 0 active, 1 declined, 2 bid received, 3 won, 4 lost, 5 no winner.
 */
public class JobOfferAdapter extends BaseAdapter {

    /**
     * Chooses which shown offers updateItems keeps: all of them, only those in state 0, or only
     * those in any other state.
     */
    public enum OfferFilter {
        BOTH,
        INCOMING,
        RESPONDED
    }

    /**
     * Filtered and sorted copy that each updateItems call rebuilds; getCount and getView read it
     * by position, so changes made elsewhere reach the list only after notifyDataSetChanged.
     */
    List<JobOffer> items = new ArrayList<JobOffer>();
    private OfferFilter filterMode;
    private Context context;
    private DriverApp app;
    /**
     * Defaults to plain distance; the constructor replaces it from the driver config when that
     * lookup succeeds, and it is used only to format the pickup distance.
     */
    DriverAppConfig.DistanceDisplayMode distanceMode = DriverAppConfig.DistanceDisplayMode.DISTANCE;
    /**
     * Ordering applied after filtering; a null comparator makes Collections.sort fall back to the
     * natural ordering of the elements.
     */
    Comparator<JobOffer> comparator;

    /**
     * Checks in order: an unanswered (state 0) offer past its expiry on the server clock is
     * hidden; an accepted offer is hidden; an offer with no state time is shown; otherwise the
     * offer stays until its state time passes on the device clock. For example, an answered offer
     * whose state time is 10 000 ms ahead is shown, and it drops out on the first updateItems
     * after that moment. Expiry alone never hides an answered offer.
     */
    public boolean isShown(JobOffer offer) {
        // If this offer has expired and is not responded to, don't show
        if ((SessionManager.serverTimeMillis() > offer.job.expires)
            && (offer.getState() == 0)) {
            return false;
        }

        // If already accepted, don't show
        if (offer.getAccepted())
            return false;

        // If no state time is set, allow it to be displayed
        if (offer.getStateTime() <= 0)
            return true;

        // If the state time is still ahead of now, show it. Otherwise not
        return System.currentTimeMillis() <= offer.getStateTime();

    }

    /**
     * Clears the previous items first, so an empty input leaves an empty list. Each offer must
     * pass isShown before the filter mode is applied. The argument list is only iterated, not
     * changed.
     */
    public void updateItems(List<JobOffer> items) {
        this.items.clear();
        for (JobOffer offer : items) {
            if (!isShown(offer))
                continue;

            // filterMode must be non-null, because a switch on a null enum reference throws
            // NullPointerException.
            switch (filterMode) {
                case BOTH:
                    this.items.add(offer);
                    break;

                case INCOMING:
                    if (offer.getState() == 0)
                        this.items.add(offer);
                    break;

                case RESPONDED:
                    if (offer.getState() != 0)
                        this.items.add(offer);
                    break;
            }
        }
        // Sorting before notifyDataSetChanged makes the list redraw straight into the final order.
        Collections.sort(this.items, comparator);
        this.notifyDataSetChanged();
    }


    /**
     * Reads the pickup distance mode from the driver config. Any failure along that chain is
     * printed, and the default distance mode is kept. The context's application context must be a
     * DriverApp, or the cast throws.
     */
    public JobOfferAdapter(Context context, OfferFilter offerFilter, Comparator<JobOffer> comparator) {
        this.context = context;
        this.app = (DriverApp) context.getApplicationContext();
        this.filterMode = offerFilter;
        try {
            DriverAppConfig cfg = app.getSessionManager().getDriverAppConfig();
            this.distanceMode = cfg.features.auctions.pickup_distance_mode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.comparator = comparator;
    }

    @Override
    public int getViewTypeCount() {
        // There is a single row type, OfferItemView, so every recycled view passed to getView can
        // be cast to it.
        return 1;
    }

    @Override
    public boolean isEnabled(int arg0) {
        // Rows are not clickable as list items; all interaction goes through the buttons inside
        // each row.
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, boxed as an Integer, rather than the offer; code that needs the
        // offer reads items by position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * A new row binds inside its constructor. A recycled row is rebound with bind, which resets
     * every field and visibility for the new offer.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        JobOffer item = items.get(position);
        if (convertView == null) {
            return new OfferItemView(context, item);
        } else {
            OfferItemView col = (OfferItemView) convertView;
            col.bind(item);
            return col;
        }
    }


    /**
     * One list row. The constructor looks up the child views once and then binds. Because bind
     * runs again each time the row is reused, each section in bind hides its views before it may
     * show them.
     */
    private class OfferItemView extends LinearLayout {

        private LinearLayout backgroundLayout;
        private TextView pickupTitle;
        private TextView destinationTitle;
        private TextView passengerTitle;
        private TextView infoTitle;
        private TextView timeLeftTitle;

        private TextView passengerCount;
        private View bagsIcon;
        private TextView bagsCount;
        private View wheelchairsIcon;
        private TextView wheelchairsCount;
        private LinearLayout pickupLayout;
        private TextView pickupDistance;
        private TextView pickupAddress;
        private TextView pickupZone;
        private TextView pickupTime;
        private View createdView;
        private TextView createdTime;

        private LinearLayout destinationLayout;
        private TextView destinationDistance;
        private TextView destinationAddress;
        private TextView destinationZone;
        private LinearLayout passengerLayout;
        private TextView passengerName;
        private LinearLayout infoLayout;
        private TextView infoMessage;

        private ImageView sourceImage;

        private TextView statusText;
        private Button singleButton;

        private LinearLayout doubleButtonLayout;
        private Button declineButton;
        private Button acceptButton;

        private TextView timeLeftText;

        private RecyclerView tagsList;
        private View tagsTitleLayout;
        private JobOfferActivity.TagAdapter tagsAdapter;

        /**
         * Maps the job's numeric source through Source.getSource to an icon; any source other than
         * street, web, mobile or reception gets the dispatch icon.
         */
        public int sourceIconRes(int source) {
            switch (Source.getSource(source)) {
                case street:
                    return R.drawable.street_src_inv;
                case web:
                    return R.drawable.web_src_inv;
                case mobile:
                    return R.drawable.mobile_src_inv;
                case reception:
                    return R.drawable.reception_src_inv;
                default:
                    return R.drawable.dispatch_src_inv;
            }
        }

        /**
         * Holds the offer index whose tags were last submitted to this row. It is set only after a
         * non-empty tag list is shown, and back to 0 (no offer) when the list is cleared.
         */
        int lastBoundRevision = 0;

        /**
         * Shows the job's tags only when the tag list exists and the flags do not hide tags. If
         * the tags come out null or empty, or any step throws, the adapter is given null and the
         * title stays hidden. With no tag list in the layout, nothing here changes.
         */
        void bindTags(final JobOffer offer, final HideFlags flags) {
            // Skip rebinding tags when the same offer is bound again
            if (lastBoundRevision == offer.index) {
                return;
            }
            if (tagsList != null) {
                // Hidden first, so it reappears only after a non-empty tag list has been
                // submitted.
                tagsTitleLayout.setVisibility(View.GONE);
                try {
                    if (!flags.hideTags) {
                        List<JobOfferActivity.OfferTag> tags = null;
                        Set<String> available = offer.job.extra.tags;
                        if (available != null) {
                            // Converts the job's raw tag set using the session's tag display
                            // settings; a job with no tag set leaves tags null.
                            tags = JobOfferActivity.OfferTag.fromTags(available,
                                    app.getSessionManager().getTagsDisplay());
                        }
                        if (tags != null && !tags.isEmpty()) {
                            tagsAdapter.submitList(tags);
                            if (!tags.isEmpty()) {
                                tagsTitleLayout.setVisibility(View.VISIBLE);
                            }
                            lastBoundRevision = offer.index;
                            return;
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // No tags are shown, so a reused row drops those of the offer it showed before.
                tagsAdapter.submitList(null);
                lastBoundRevision = 0;
            }
        }

        /**
         * Only offerType 2 with subType 4 labels the accept button as a bid. The single button
         * reads Cancel in state 2 and Dismiss in states 1, 3, 4 and 5. State 0 leaves its label
         * unchanged, because bind keeps the single button hidden in that state.
         */
        public void bindActionButtons(final JobOffer offer) {
            app.joboffer.JobOffer job = offer.job;
            if ((job.offerType == 2)
                    && (job.subType == 4)) {
                acceptButton.setText(R.string.bid);
                declineButton.setText(R.string.Decline);
            } else {
                acceptButton.setText(R.string.Accept);
                declineButton.setText(R.string.Decline);
            }

            switch (offer.getState()) {
                case 0:
                    break;
                case 1:
                case 3:
                case 4:
                case 5:
                    singleButton.setText(R.string.Dismiss);
                    break;
                case 2:
                    singleButton.setText(R.string.Cancel);
                    break;
            }
        }

        /**
         * Fills the whole row from the offer in a fixed order: button labels, source icon, flags,
         * age, pickup time, capacities, pickup, destination, passenger, info, timer, listeners,
         * tags, and last the state styling. As it changes views, it has to run on the UI thread.
         */
        public void bind(final JobOffer offer) {
            app.joboffer.JobOffer job = offer.job;

            bindActionButtons(offer);

            sourceImage.setImageResource(sourceIconRes(job.source));

            // The hide flags come from the session's job offer options. A missing session config
            // or missing options falls back to a new HideFlags, whose field defaults then decide
            // what shows.
            HideFlags flags = null;
            {
                SessionManager.SessionConfig currentConfig = app.getSessionManager().getSessionConfig();
                if (currentConfig != null) {
                    if (currentConfig.jobOfferOpts != null) {
                        flags = currentConfig.jobOfferOpts;
                    }
                }
            }
            if (flags == null) {
                flags = new HideFlags();
            }

            {
                // The created time is multiplied by 1000, so it is read as seconds and compared
                // with server milliseconds. The age label shows only for jobs with no fixed pickup
                // time, a non-zero created time and an age above 60 seconds. Example: created 1
                // 000 000 s at server time 1 000 090 000 ms gives 90 s, so the label shows.
                long serverTimeMillis = SessionManager.serverTimeMillis();
                int createdMillis = job.extra.times.created;
                int secondsFromCreated = (int) ((serverTimeMillis - ((long) createdMillis * 1000)) / 1000);
                if ((job.pickupTime != 0) || (createdMillis == 0) || (secondsFromCreated <= 60)) {
                    createdView.setVisibility(View.GONE);
                } else {
                    createdTime.setText(TimeFormats.formatHoursMinutesShort(secondsFromCreated));
                    createdView.setVisibility(View.VISIBLE);
                }
            }

            // A fixed pickup time takes priority. Otherwise a positive eta, also in seconds, is
            // appended in parentheses after the formatted pickupTime value. With neither, only
            // pickupTime is formatted.
            if (job.pickupTime != 0) {
                pickupTime.setText(TimeFormats.formatTimestamp(job.pickupTime));
            } else if (job.extra.times.eta * 1000L > 0) {
                String eta_str = " (" + TimeFormats.formatTimestamp((long)job.extra.times.eta * 1000) + ")";
                pickupTime.setText(TimeFormats.formatTimestamp(job.pickupTime) + eta_str);
            } else {
                pickupTime.setText(TimeFormats.formatTimestamp(job.pickupTime));
            }

            // The null checks let the row work with a layout that lacks these views. Any exception
            // from missing job data is swallowed so that the rest of the row still binds.
            try {
                if (passengerCount != null) {
                    passengerCount.setText(Integer.toString(job.extra.caps.ppl));
                }
                if ((bagsIcon != null) && (bagsCount != null)) {
                    int bags = job.extra.caps.bags;
                    // A zero or negative count hides both the icon and the number, so a reused row
                    // does not keep the previous offer's count.
                    if (bags > 0) {
                        bagsIcon.setVisibility(View.VISIBLE);
                        bagsCount.setVisibility(View.VISIBLE);
                        bagsCount.setText(Integer.toString(bags));
                    } else {
                        bagsIcon.setVisibility(View.GONE);
                        bagsCount.setVisibility(View.GONE);
                    }
                }

                if ((wheelchairsIcon != null) && (wheelchairsCount != null)) {
                    int wc = job.extra.caps.wc;
                    if (wc > 0) {
                        wheelchairsIcon.setVisibility(View.VISIBLE);
                        wheelchairsCount.setVisibility(View.VISIBLE);
                        wheelchairsCount.setText(Integer.toString(wc));
                    } else {
                        wheelchairsIcon.setVisibility(View.GONE);
                        wheelchairsCount.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
            }


            // PICKUP

            pickupLayout.setVisibility(View.GONE);
            // The pickup block shows when either the address or the zone is allowed. Its address
            // and distance are hidden first and then re-enabled one by one.
            if ((!flags.hideFrom) || (!flags.hideFromZone)) {
                pickupLayout.setVisibility(View.VISIBLE);

                pickupAddress.setVisibility(View.GONE);
                pickupDistance.setVisibility(View.GONE);

                if (!flags.hideFrom) {
                    pickupAddress.setText(job.route.fromText);
                    pickupAddress.setVisibility(View.VISIBLE);
                    // The distance to pickup needs both a last location and a valid position from
                    // it; otherwise the distance view stays hidden.
                    final Location loc = app.getLocationTracker().getLastLocation();
                    if (loc != null) {
                        final LastFix fix = new LastFix(loc);
                        if (fix.getPosition().isValid()) {
                            float distance = fix.distanceTo(job.route.from);
                            pickupDistance.setText(FareUtils.formatDistance(distance, distanceMode));
                            pickupDistance.setVisibility(View.VISIBLE);
                        }
                    }
                }

                pickupZone.setVisibility(View.GONE);
                // The zone lookup runs even when the zone is hidden; only showing it depends on
                // hideFromZone.
                GeoZone zone = app.getZoneTracker().findZone(new MicroPoint(job.route.from));
                if ((zone != null) && (!flags.hideFromZone)) {
                    pickupZone.setText(zone.id + ", " + zone.name);
                    pickupZone.setVisibility(View.VISIBLE);
                }
            }


            // DESTINATION
            destinationLayout.setVisibility(View.GONE);
            // The destination also needs a valid destination point. Its distance is the job's
            // route distance, formatted by UnitFormatter without distanceMode, not a distance from
            // the driver.
            if (((!flags.hideTo) || (!flags.hideToZone))
                    && (job.route.to.isValid())) {
                destinationLayout.setVisibility(View.VISIBLE);

                destinationAddress.setVisibility(View.GONE);
                destinationDistance.setVisibility(View.GONE);

                if (!flags.hideTo) {
                    destinationAddress.setText(job.route.toText);
                    destinationAddress.setVisibility(View.VISIBLE);
                    destinationDistance.setText(UnitFormatter.formatDistance(job.route.distance));
                    destinationDistance.setVisibility(View.VISIBLE);
                }

                destinationZone.setVisibility(View.GONE);
                GeoZone zone = app.getZoneTracker().findZone(new MicroPoint(job.route.to));
                if ((zone != null) && (!flags.hideToZone)) {
                    destinationZone.setText(zone.id + ", " + zone.name);
                    destinationZone.setVisibility(View.VISIBLE);
                }
            }


            // PASSENGER
            passengerName.setVisibility(View.GONE);
            // A null or empty client name keeps the passenger line hidden.
            if ((!flags.hidePassenger)
                    && (job.client != null)
                    && ((job.client.name != null) && (job.client.name.length() > 0))) {
                passengerName.setText(job.client.name);
                passengerName.setVisibility(View.VISIBLE);
            }


            // INFO
            infoLayout.setVisibility(View.GONE);
            if ((!flags.hideExtraInfo)
                    && ((job.info != null) && (job.info.length() > 0))) {
                infoMessage.setText(job.info);
                infoLayout.setVisibility(View.VISIBLE);
            }


            // TIMER
            long diff_millis = job.expires - SessionManager.serverTimeMillis();
            // Remaining time is measured on the server clock. States 3 and above, and expired
            // offers, show 00:00. Example: 125 000 ms left gives 125 s, which is 2 minutes and 5
            // seconds, shown as 02:05.
            int diff_secs = (int) diff_millis / 1000;
            if (offer.getState() >= 3) {
                diff_secs = 0;
            }
            if (diff_secs < 0) diff_secs = 0;

            int mins = diff_secs / 60;
            int secs = diff_secs % 60;

            // Pads each part to two digits by hand; minutes above 99 print all their digits, so 6
            // 000 s shows as 100:00.
            String time_left = String.format("%s:%s",
                    ((mins < 10) ? "0": "") + mins,
                    ((secs < 10) ? "0": "")  + secs);

            timeLeftText.setText(time_left);

            // The listeners are replaced on every bind, and each one captures this call's offer,
            // so a reused row acts on the offer it now shows.
            acceptButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.getJobOfferManager().acceptOffer(offer.index);
                }
            });

            declineButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.getJobOfferManager().declineOffer(offer.index);
                }
            });

            // Failures in the tags are swallowed so that the state rendering below still runs.
            try {
                bindTags(offer, flags);
            } catch (Exception ex) {
            }

            // RENDER FOR STATE
            timeLeftText.setVisibility(View.INVISIBLE);
            // The timer and buttons are reset before the state switch so that a reused row does
            // not keep the previous state's controls. Only states 0 and 2 show the timer. A state
            // outside 0 to 5 leaves them all hidden and keeps the earlier background and status
            // text.
            timeLeftTitle.setVisibility(View.INVISIBLE);
            singleButton.setVisibility(View.GONE);
            doubleButtonLayout.setVisibility(View.GONE);
            switch (offer.getState()) {
                case 0:
                    backgroundLayout.setBackgroundColor(Color.parseColor("#511655"));
                    statusText.setText(R.string.offer);

                    doubleButtonLayout.setVisibility(View.VISIBLE);
                    timeLeftText.setVisibility(View.VISIBLE);
                    timeLeftTitle.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    backgroundLayout.setBackgroundColor(Color.parseColor("#353535"));
                    statusText.setText(R.string.declined);

                    singleButton.setVisibility(View.VISIBLE);
                    // A declined offer offers only dismissal, which passes its index to
                    // dismissOffer.
                    singleButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            app.getJobOfferManager().dismissOffer(offer.index);
                        }
                    });
                    break;

                case 2:
                    backgroundLayout.setBackgroundColor(Color.parseColor("#00416a"));
                    statusText.setText(R.string.bid_received);

                    singleButton.setVisibility(View.VISIBLE);
                    timeLeftText.setVisibility(View.VISIBLE);
                    timeLeftTitle.setVisibility(View.VISIBLE);

                    // In state 2 the single button, labelled Cancel, calls declineOffer rather
                    // than dismissOffer.
                    singleButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            app.getJobOfferManager().declineOffer(offer.index);
                        }
                    });
                    break;

                case 3:
                    backgroundLayout.setBackgroundColor(Color.parseColor("#01522b"));
                    statusText.setText(R.string.won);

                    singleButton.setVisibility(View.VISIBLE);
                    singleButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            app.getJobOfferManager().dismissOffer(offer.index);
                        }
                    });
                    break;

                case 4:
                    backgroundLayout.setBackgroundColor(Color.parseColor("#353535"));
                    statusText.setText(R.string.lost);

                    singleButton.setVisibility(View.VISIBLE);
                    singleButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            app.getJobOfferManager().dismissOffer(offer.index);
                        }
                    });
                    break;

                case 5:
                    backgroundLayout.setBackgroundColor(Color.parseColor("#353535"));
                    statusText.setText(R.string.no_winner);

                    singleButton.setVisibility(View.VISIBLE);
                    singleButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            app.getJobOfferManager().dismissOffer(offer.index);
                        }
                    });
                    break;
            }
        }

        /**
         * Looks up all child views once, gives the tags RecyclerView a wrapping row flexbox layout
         * and its adapter, and then binds the first offer. tagsList is used here directly, so the
         * layout must contain it even though bindTags checks it for null.
         */
        public OfferItemView(Context context, final JobOffer offer) {
            super(context);
            inflate(context, R.layout.item_broadcasted_job, this);

            // Background
            backgroundLayout = findViewById(R.id.bc_job_list_item_background_linear_layout);

            // Titles
            pickupTitle = findViewById(R.id.bc_job_list_item_pickup_title_text_view);
            destinationTitle = findViewById(R.id.bc_job_list_item_destination_title_text_view);
            passengerTitle = findViewById(R.id.bc_job_list_item_passenger_title_text_view);
            infoTitle = findViewById(R.id.bc_job_list_item_info_title_text_view);
            timeLeftTitle = findViewById(R.id.bc_job_list_item_time_left_title_text_view);

            // Capabilities

            passengerCount = findViewById(R.id.bc_job_list_item_passenger_count_text_view);
            bagsIcon = findViewById(R.id.bc_job_list_item_bags_count_icon_view);
            bagsCount = findViewById(R.id.bc_job_list_item_bags_count_text_view);
            wheelchairsIcon = findViewById(R.id.bc_job_list_item_wheelchairs_count_icon_view);
            wheelchairsCount = findViewById(R.id.bc_job_list_item_wheelchairs_count_text_view);

            // Pickup
            pickupLayout = findViewById(R.id.bc_job_list_item_pickup_linear_layout);
            pickupDistance = findViewById(R.id.bc_job_list_item_pickup_distance_text_view);
            pickupAddress = findViewById(R.id.bc_job_list_item_pickup_address_text_view);
            pickupZone = findViewById(R.id.bc_job_list_item_pickup_zone_text_view);
            pickupTime = findViewById(R.id.bc_job_list_item_pickup_time_text_view);
            createdView = findViewById(R.id.bc_job_list_item_created_view);
            createdTime = findViewById(R.id.bc_job_list_item_created_time_text_view);

            // Destination
            destinationLayout = findViewById(R.id.bc_job_list_item_destination_linear_layout);
            destinationDistance = findViewById(R.id.bc_job_list_item_destination_distance_text_view);
            destinationAddress = findViewById(R.id.bc_job_list_item_destination_address_text_view);
            destinationZone = findViewById(R.id.bc_job_list_item_destination_zone_text_view);

            // Passenger
            passengerLayout = findViewById(R.id.bc_job_list_item_passenger_linear_layout);
            passengerName = findViewById(R.id.bc_job_list_item_passenger_name_text_view);

            // Info
            infoLayout = findViewById(R.id.bc_job_list_item_info_linear_layout);
            infoMessage = findViewById(R.id.bc_job_list_item_info_message_text_view);

            // Other
            sourceImage = findViewById(R.id.bc_job_list_item_source_image_view);

            // Status
            statusText = findViewById(R.id.bc_job_list_item_status_text_view);

            singleButton = findViewById(R.id.bc_job_list_item_single_button);

            doubleButtonLayout = findViewById(R.id.bc_job_list_item_double_button_linear_layout);
            declineButton = findViewById(R.id.bc_job_list_item_decline_button);
            acceptButton = findViewById(R.id.bc_job_list_item_accept_button);

            timeLeftText = findViewById(R.id.bc_job_list_item_time_left_text_view);

            tagsList = findViewById(R.id.tags_list);
            tagsTitleLayout = findViewById(R.id.joboffer_tags_layout_title);

            // The tag adapter inflates its items with the tag list's own context.
            tagsAdapter = new JobOfferActivity.TagAdapter(LayoutInflater.from(tagsList.getContext()));

            // Row direction with wrapping lets the tags flow onto extra lines when they don't fit
            // on one.
            FlexboxLayoutManager flexLayout = new FlexboxLayoutManager(tagsList.getContext(), FlexDirection.ROW, FlexWrap.WRAP);
            tagsList.setLayoutManager(flexLayout);

            tagsList.setAdapter(tagsAdapter);

            // Binding comes last because bind reads every view field assigned above.
            bind(offer);
        }


    }
}
