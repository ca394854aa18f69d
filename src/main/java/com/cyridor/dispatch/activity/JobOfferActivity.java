/*
 * Shows one job offer full screen, waking the device and lifting the keyguard, and lets the driver
 * accept, decline or dismiss it with buttons or mapped hardware keys. setupOffer reads the index
 * the responder last launched, fetches that offer from the job offer manager and fills the layout.
 * onNewIntent repeats this when another offer is launched into the same screen. onStart activates
 * the index with the responder and onStop deactivates it, so activation follows visibility. While
 * resumed, a handler task redraws the countdown, waited time and buttons every 333 ms, location
 * updates redraw the pickup distance, and offer-manager callbacks either finish the screen or
 * redraw its buttons.
 */
package com.cyridor.dispatch.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.order.Source;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.serialize.CrashReporter;
import app.serialize.FareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.jobs.JobOfferManager;
import app.jobs.SessionManager;
import app.jobs.UserInfoCache;

import app.geo.LocationSource;
import app.geo.LastFix;
import app.geo.UnitFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.keys.KeyAction;

import app.dispatch3.HailedJob;
import app.dispatch3.HideFlags;
import app.dispatch3.Job;
import app.dispatch3.MicroPoint;
import app.dispatch3.User;

import app.assignment.GeoZone;
import app.offers2.JobOffer;
import app.tags.TagStyles;
import app.throttle.TimeFormats;

import json.JsonArray;
import json.JsonObject2;

public class JobOfferActivity extends DriverAppActivity implements LocationSource.UpdateListener, JobOfferManager.OfferListener {
    private static final Logger logger = LoggerFactory.getLogger(JobOfferActivity.class);

    DriverApp driverApp;
    JobOffer jobOffer;

    /**
     * Holds the device position that updateDistance copies in. The same position object is
     * overwritten in place on every update before the distance to the pickup is measured.
     */
    LastFix distanceHelper = new LastFix();

    TextView countdownText;
    RecyclerView tagsList;

    /**
     * This default stays in effect when the config lookup in onCreate throws.
     */
    DriverAppConfig.DistanceDisplayMode distanceDisplayMode = DriverAppConfig.DistanceDisplayMode.DISTANCE;

    /**
     * Index of the shown offer in the job offer manager, set by setupOffer. Accept, decline,
     * activation and the callback filter in onOfferUpdated all key on it.
     */
    int offerIndex = 0;
    /**
     * True between onStart and onStop. onNewIntent swaps responder activation only while this is
     * set; otherwise onStart activates the new index itself.
     */
    private boolean started;

    Handler handler = new Handler();
    /**
     * Redraws the countdown and waited time every 333 ms while the activity is resumed. onPause
     * removes it and onResume posts it again.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            updateCreatedTime();
            // The task removes any pending copy of itself before reposting, so at most one copy
            // stays queued even if onResume posted it again while a run was pending.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 333L);
        }
    };

    /**
     * Works only in state 0, the state updateButtons shows as the offer itself, so repeated
     * presses after the state moves on do nothing. For offer type 2 the screen stays open, leaving
     * updateButtons and onOfferUpdated to show the next state or close it.
     */
    private void acceptOffer() {
        if (jobOffer.getState() == 0) {
            driverApp.getJobOfferManager().acceptOffer(offerIndex);
            if (jobOffer.job.offerType != 2) {
                finish();
            }
        }
    }

    /**
     * In state 0 the offer is declined. In any later state it is dropped instead. The screen
     * closes in both cases, and the decline button, the dismiss button and the DECLINE key all end
     * here.
     */
    private void declineOffer() {
        if (jobOffer.getState() == 0) {
            driverApp.getJobOfferManager().declineOffer(offerIndex);
        }
        else {
            driverApp.getJobOfferManager().dropOffer(offerIndex);
        }
        finish();
    }

    /**
     * Both locks are taken in onCreate and released in onDestroy, after a null check on each.
     */
    PowerManager.WakeLock wakeLock;
    KeyguardManager.KeyguardLock keyguardLock;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is visible, on top of the wake lock
        // below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        driverApp = (DriverApp)getApplicationContext();
        // If the offer is missing, setupOffer calls finish, but the listener is still registered;
        // onDestroy removes it.
        setupOffer();
        driverApp.getJobOfferManager().addListener(this);
        try {
            // Reads the pickup distance mode from the session config. Any exception along this
            // chain, including a null anywhere in it, leaves the DISTANCE default.
            distanceDisplayMode = driverApp.getSessionManager().getAppConfig().features.auctions.pickup_distance_mode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Wake the screen and show the offer over the lock screen
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Bright-screen lock that turns the screen on when acquired and keeps it lit briefly after
        // release. It is acquired without a timeout, so it is held until onDestroy releases it.
        wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "CyriDor:JobOffer");
        wakeLock.acquire();

        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("JobOffer");
        // Lifts the keyguard so the offer shows over the lock screen. onDestroy re-enables it.
        keyguardLock.disableKeyguard();

        System.out.println("JobOfferActivity - onCreate: " + offerIndex);
    }

    @Override
    public void onDestroy() {
        driverApp.getLocationSource().removeListener(this);
        driverApp.getJobOfferManager().removeListener(this);

        if (wakeLock != null)
            wakeLock.release();
        if (keyguardLock != null)
            keyguardLock.reenableKeyguard();

        System.out.println("JobOfferActivity - onDestroy: " + offerIndex);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed so the screen cannot be left without an answer through these
        // keys.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        // The session key map can give several actions for one key, and the first ACCEPT or
        // DECLINE found consumes the event. Acting only on the first ACTION_DOWN with repeat count
        // 0 makes a held key fire once. Up events and repeats are still consumed so they never
        // reach the default handling.
        for (KeyAction i_action : ((DriverApp)getApplication()).getSessionManager().getKeyMap().getActions(keyCode, event)) {
            switch (i_action) {
                case ACCEPT:
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        acceptOffer();
                    }
                    return true;
                case DECLINE:
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        declineOffer();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        updateDistance();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Saved because setupOffer overwrites offerIndex with the newly launched index.
        int previousIndex = offerIndex;
        setupOffer();
        // Only while started has onStart already activated the old index, so it is released here
        // and the new index is activated. A failed activation closes the screen. When not started,
        // the coming onStart activates the new index. When the index is unchanged, activation is
        // left as it is.
        if (started && previousIndex != offerIndex) {
            driverApp.getJobOfferManager().getResponder().deactivate(previousIndex);
            if (jobOffer != null && !driverApp.getJobOfferManager().getResponder().activate(offerIndex)) {
                finish();
            }
        }

        logger.info("JobOfferActivity - onNewIntent, offer index: {}", offerIndex);
    }

    @Override
    public void onPause() {
        // Stops the refresh loop so it does not run while the screen is paused.
        handler.removeCallbacks(refreshTask);
        super.onPause();

        System.out.println("JobOfferActivity - onPause: " + offerIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null offer means setupOffer already called finish. The refresh loop would dereference
        // the offer, so it is not started.
        if (jobOffer == null) {
            return;
        }
        // The first tick comes after 333 ms, so the countdown is also drawn right away.
        handler.postDelayed(refreshTask, 333L);

        updateCountdown();
        System.out.println("JobOfferActivity - onResume: " + offerIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // If the responder refuses activation, the screen closes and the failure is logged and
        // sent to the crash reporter. The extras map with the offer id and the responder's status
        // is built for this report.
        if (!driverApp.getJobOfferManager().getResponder().activate(offerIndex)) {
            finish();

            logger.info("JobOfferActivity - Failed to activate offer on start, offer index: {}" + offerIndex);
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("offerId", Integer.toString(offerIndex));
            driverApp.getJobOfferManager().getResponder().addStatusTo(extras);

            CrashReporter.logMessage("JobOfferActivity - Failed to activate offer on start, offer index: " + offerIndex);
        }

        logger.info("JobOfferActivity - onStart, offer index: {}", offerIndex);
    }

    @Override
    public void onStop() {
        // Cleared before deactivating, so an onNewIntent arriving while stopped does not touch
        // responder activation.
        started = false;
        driverApp.getJobOfferManager().getResponder().deactivate(offerIndex);
        logger.info("JobOfferActivity - onStop, offer index: {}", offerIndex);

        super.onStop();
    }


    View optionLayout, dismissLayout;
    View expiredView;
    ImageView sourceImage;

    TextView resultText;
    /**
     * Index 0 is the offer info, 1 the submitting view and 2 the result view, matching uiState in
     * updateButtons. An entry stays null if the current layout lacks that view.
     */
    View[] stateViews = {null, null, null};
    /**
     * Starts at -1, matching no uiState, so the first updateButtons call always applies
     * visibility.
     */
    int currentState = -1;

    /**
     * Mobile and web sources share one background; every other source gets the default.
     */
    public static int getOfferBackground(int pSource) {
        switch (Source.getSource(pSource)) {
            case mobile:
            case web:
                return R.drawable.bg_offer_mobile;
        }
        return R.drawable.bg_offer;
    }

    /**
     * Dispatch breaks out to the dispatch icon, the same icon any unlisted source gets.
     */
    public static int getSourceIcon(int pSource) {

        switch (Source.getSource(pSource)) {
            case dispatch:
                break;
            case mobile:
                return R.drawable.mobile_src_inv;
            case web:
                return R.drawable.web_src_inv;
            case street:
                return R.drawable.street_src_inv;
            case reception:
                return R.drawable.reception_src_inv;
        }

        return R.drawable.dispatch_src_inv;
    }

    private void updateCountdown() {
            // Rounds the remaining server time up to whole seconds. Example: 65,400 ms left gives
            // 65.4, rounded up to 66, shown as "01:06".
            int timeLeft = (int)Math.ceil((jobOffer.job.expires - SessionManager.serverTimeMillis()) / 1000.0);
            // States 3 and 4 are final results, so the countdown shows zero regardless of the
            // expiry time.
            if (jobOffer.getState() >= 3) {
                timeLeft = 0;
            }

            // Clamped so a passed expiry shows "00:00" rather than a negative time.
            timeLeft = Math.max(0, timeLeft);
            int mins = (timeLeft /60);
            int secs = (timeLeft % 60);
            countdownText.setText(String.format("%s:%s", ((mins<10?"0":"")+mins), ((secs<10?"0":"")+secs)));
            // The text turns red for the last 9 seconds and at zero.
            countdownText.setTextColor(getResources().getColor((timeLeft < 10) ? R.color.red_light : R.color.white));

        // Runs on every tick, so the timeout and auto-dismiss checks in updateButtons run every
        // 333 ms.
        updateButtons();
    }

    /**
     * Hides the price section whatever the flags say.
     */
    private void hidePriceLayout(HideFlags info) {
        findViewById(R.id.joboffer_price_layout).setVisibility(View.GONE);
    }

    /**
     * Both identity and contents compare the tag string, so ListAdapter treats two entries with
     * the same tag as the same unchanged item when diffing.
     */
    static final DiffUtil.ItemCallback<OfferTag> diffCallback = new DiffUtil.ItemCallback<OfferTag>() {
        @Override
        public boolean areContentsTheSame(OfferTag oldTag, OfferTag newTag) {
            return oldTag.display.tag().equals(newTag.display.tag());
        }

        @Override
        public boolean areItemsTheSame(OfferTag oldTag, OfferTag newTag) {
            return oldTag.display.tag().equals(newTag.display.tag());
        }
    };

    /**
     * Wraps the display style of one tag. It is built only by the factories below, which skip tags
     * that have no style or whose label is null or empty.
     */
    public static final class OfferTag {
        final TagStyles.TagDisplay display;

        private OfferTag(TagStyles.TagDisplay display) {
            this.display = display;
        }

        /**
         * The order of the result follows the set's iteration order. An empty set gives an empty
         * list.
         */
        public static List<OfferTag> fromTags(Set<String> tags, TagStyles tagStyles) {
            List<OfferTag> offerTags = new ArrayList<>();

            for (final String tagName : tags) {
                final TagStyles.TagDisplay tagDisplay = tagStyles.get(tagName);

                if (tagDisplay != null && tagDisplay.label() != null && !tagDisplay.label().isEmpty()) {
                    offerTags.add(new OfferTag(tagDisplay));
                }
            }

            return offerTags;
        }

        /**
         * Vehicle tags are added from "ctids" first, then driver tags from "cutids", so vehicle
         * tags always come first. A missing array is skipped.
         */
        public static List<OfferTag> fromTagIds(JsonObject2 extra, TagStyles tagStyles) {
            JsonArray ctids = extra.optArray("ctids");
            JsonArray cutids = extra.optArray("cutids");

            List<OfferTag> offerTags = new ArrayList<>();
            if (ctids != null) {
                for (int ctid = 0; ctid < ctids.size(); ctid++) {
                    final TagStyles.TagDisplay tagDisplay = tagStyles.getVehicleTag(ctids.getInt(ctid));
                    if (tagDisplay != null && tagDisplay.label() != null && !tagDisplay.label().isEmpty()) {
                        offerTags.add(new OfferTag(tagDisplay));
                    }
                }
            }
            if (cutids != null) {
                for (int cutid = 0; cutid < cutids.size(); cutid++) {
                    final TagStyles.TagDisplay tagDisplay = tagStyles.getDriverTag(cutids.getInt(cutid));
                    if (tagDisplay != null && tagDisplay.label() != null && !tagDisplay.label().isEmpty()) {
                        offerTags.add(new OfferTag(tagDisplay));
                    }
                }
            }

            return offerTags;
        }

        /**
         * Returns the style's background color. TagAdapter uses it as the stroke color of the tag
         * chip.
         */
        public int getId() {
            return display.colors().backgroundColor;
        }

        public String getTagName() {
            return display.label();
        }
    }


    /**
     * Binds OfferTag items to chip views whose outline color and text come from the tag's style.
     */
    public static class TagAdapter extends ListAdapter<OfferTag, RecyclerView.ViewHolder> {
        final LayoutInflater inflater;

        public TagAdapter(LayoutInflater inflater) {
            super(diffCallback);

            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView jobTag = holder.itemView.findViewById(R.id.job_tag);
            GradientDrawable shape = (GradientDrawable)jobTag.getBackground();
            // Drawables inflated from the same resource share state. Mutating first keeps one
            // chip's stroke color from changing the others.
            shape.mutate();

            int strokeWidthDp = 2; //Convert the dps to pixels, based on density scale
            // Converts 2 dp to pixels against the 160 dpi baseline. Example: at 480 dpi the factor
            // is 3.0, giving a 6 px stroke.
            int strokeWidthPx = (int) (strokeWidthDp * (jobTag.getContext().getResources().getDisplayMetrics().densityDpi / 160f));
            shape.setStroke(strokeWidthPx, getItem(position).getId());
            jobTag.setText(getItem(position).getTagName());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_job_offer_tag, parent, false);

            // The anonymous holder keeps only the item view; the tag text view is looked up again
            // on each bind.
            return new RecyclerView.ViewHolder(view) {};
        }
    }


    /**
     * Prefers tag ids from the hailed job stored under the offer id. Otherwise it uses the offer's
     * string tags. The title starts hidden and is shown only after a non-empty list is submitted,
     * so every early return leaves it hidden. Throwables inside the try block are printed and
     * swallowed.
     */
    private void updateTags(HideFlags info) {
        View title = findViewById(R.id.joboffer_tags_layout_title);

        tagsList = findViewById(R.id.tags_list);
        // A layout without the tags list skips tags entirely.
        if (tagsList == null) {
            return;
        }

        title.setVisibility(View.GONE);

        try {
            if (!info.hideTags) {
                // A hailed job with no extras shows no tags, even when the offer itself has tag
                // strings.
                HailedJob hailed = driverApp.getJobManager().getJob(jobOffer.job.offerId);
                List<OfferTag> offerTags = null;

                if (hailed != null) {
                    Job.JobExtras extra = hailed.getExtra();

                    if (extra == null) {
                        return;
                    }

                    offerTags = OfferTag.fromTagIds(extra.getTags(), driverApp.getSessionManager().getTagsDisplay());
                }
                else if (jobOffer.job.extra.tags != null) {
                    Set<String> tags = jobOffer.job.extra.tags;
                    offerTags = OfferTag.fromTags(tags, driverApp.getSessionManager().getTagsDisplay());
                }

                if (offerTags == null || offerTags.isEmpty()) {
                    return;
                }

                TagAdapter adapter = new TagAdapter(getLayoutInflater());
                // Lays chips out in rows that wrap onto new lines.
                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(tagsList.getContext(), FlexDirection.ROW, FlexWrap.WRAP);
                tagsList.setLayoutManager(layoutManager);
                tagsList.setHasFixedSize(true);
                tagsList.setAdapter(adapter);

                adapter.submitList(offerTags);

                if (!offerTags.isEmpty()) {
                    title.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    /**
     * With no location fix the position is set to 0,0. The text is updated only when isValid
     * accepts the position and an offer is present; otherwise the previous text stays.
     */
    private void updateDistance() {
        LocationSource gateway = driverApp.getLocationSource();
        Location loc = gateway.getLastLocation();


        if (loc != null) {
            distanceHelper.getPosition().lat = loc.getLatitude();
            distanceHelper.getPosition().lon = loc.getLongitude();
        }
        else {
            distanceHelper.getPosition().lat = 0;
            distanceHelper.getPosition().lon = 0;
        }

        if (distanceHelper.getPosition().isValid()) {
            if (jobOffer != null) {
                // Measures from the device position to the pickup point and formats the distance
                // in the configured display mode.
                float distance = distanceHelper.distanceTo(jobOffer.job.route.from);

                TextView distanceText = (TextView) findViewById(R.id.joboffer_pickup_distance_text);
                distanceText.setText(FareUtils.formatDistance(distance, distanceDisplayMode));
            }
        }
    }



    /**
     * Maps the offer state to a view: state 0 shows the offer, 1 and 2 show the submitting view, 4
     * shows the "did not get job" result and 3 shows the "added to queue" result. Any other state
     * falls back to the offer view.
     */
    private void updateButtons() {
        int uiState = 0;  // show offer ui
        switch (jobOffer.getState()) {
            case 0:
                uiState = 0;
                break;
            case 1:
            case 2:
                uiState = 1;  // show loading
                break;
            case 4:
                if (resultText != null) {
                    resultText.setText(R.string.Did_not_get_job);
                }
                uiState = 2;  // show result
                break;
            case 3:
                if (resultText != null) {
                    resultText.setText(R.string.Job_added_to_queue);
                }
                uiState = 2;  // show result
                break;
        }

        // Visibility changes only when the view state changes, not on every tick.
        if (currentState != uiState) {
            for (int ii = 0; ii < stateViews.length; ii++) {
                if (stateViews[ii] != null) {
                    stateViews[ii].setVisibility(View.GONE);
                }
            }

            if (stateViews[uiState] != null) {
                stateViews[uiState].setVisibility(View.VISIBLE);
            }
            currentState = uiState;
        }

        // Expiry is checked against server time. Once timed out, the accept and decline row is
        // hidden and the dismiss row shown, even while the state is still 0.
        boolean timedout = SessionManager.serverTimeMillis() > jobOffer.job.expires;
        optionLayout.setVisibility(((uiState == 0) && !timedout) ? View.VISIBLE : View.GONE);
        dismissLayout.setVisibility(((uiState != 0) || timedout) ? View.VISIBLE : View.GONE);

        SessionManager.SessionConfig session = driverApp.getSessionManager().getSessionConfig();
        // Without a session config or its offer options, a default HideFlags is used.
        HideFlags hide = session != null ? session.jobOfferOpts : null;
        if (hide == null) {
            hide = new HideFlags();
        }

        // The expired overlay shows only in the offer view, after timeout, when the config asks to
        // hide job info on timeout.
        expiredView.setVisibility(((uiState == 0) && timedout && hide.hideJobinfoOnTimeout) ? View.VISIBLE : View.GONE);


        // A timed-out offer is dismissed and the screen closed when the responder still has this
        // index activated, or when an offer of type 2 is still in the offer view.
        if (timedout && ((driverApp.getJobOfferManager().getResponder().isActivated(offerIndex)) || ((jobOffer.job.offerType == 2) && (uiState == 0)))) {
            driverApp.getJobOfferManager().dismissOffer(offerIndex);
            finish();
        }
    }


    /**
     * The creation time is in seconds and is scaled to milliseconds. Example: 125,000 ms since
     * creation gives 125 s, which is over 60, so the waited row shows. It appears only for offers
     * without a pickup time and with a known creation time.
     */
    private void updateCreatedTime() {
        long currentTime = SessionManager.serverTimeMillis();
        int waitedTime = (int)((currentTime - (jobOffer.job.extra.times.created * 1000L)) / 1000L);

        if (jobOffer.job.pickupTime == 0 && jobOffer.job.extra.times.created != 0 && waitedTime > 60) {
            TextView waitedText = (TextView)findViewById(R.id.joboffer_created_text);
            waitedText.setText(driverApp.getString(R.string.Waited) + " " + TimeFormats.formatHoursMinutesShort(waitedTime));
            findViewById(R.id.joboffer_created).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.joboffer_created).setVisibility(View.GONE);
        }
    }


    /**
     * Loads the offer for the responder's last launched index and rebuilds the whole layout for
     * it. It is called from onCreate and again from onNewIntent, so every view reference is looked
     * up afresh.
     */
    private void setupOffer() {
        offerIndex = driverApp.getJobOfferManager().getResponder().getLastLaunchedIndex();

        jobOffer = driverApp.getJobOfferManager().getOffer(offerIndex);
        // A missing offer closes this screen, opens the main activity, and logs and reports the
        // index with the responder's status. The rest of the setup is skipped.
        if (jobOffer == null) {
            finish();
            Intent intent = new Intent(this, DriverApp.getMainActivityClass());
            startActivity(intent);

            logger.warn("Missing JobOffer on Setup, index: {}", offerIndex);
            HashMap<String, String> extras = new HashMap<>();
            extras.put("offerId", Integer.toString(offerIndex));
            driverApp.getJobOfferManager().getResponder().addStatusTo(extras);

            CrashReporter.logMessage("Missing JobOffer on Setup, index: " + Integer.toString(offerIndex));
            return;
        }

        // Offers of type 2 use a separate layout. Only the other layout gets a background chosen
        // by source.
        if (jobOffer.job.offerType != 2) {
            setContentView(R.layout.activity_job_offer);

            View holder = findViewById(R.id.offer_holder_content);
            if (holder != null) {
                holder.setBackgroundResource(getOfferBackground(jobOffer.job.source));
            }
        } else {
            setContentView(R.layout.activity_job_offer_broadcasted);
        }

        // Looked up after setContentView, because a new intent can swap the layout and old
        // references would point to detached views.
        stateViews[0] = findViewById(R.id.joboffer_infostate_layout);
        stateViews[1] = findViewById(R.id.joboffer_submitting_layout);
        stateViews[2] = findViewById(R.id.joboffer_result_layout);
        countdownText = (TextView)findViewById(R.id.job_offer_countdown_txt);
        resultText = (TextView)findViewById(R.id.joboffer_result_text);
        expiredView = findViewById(R.id.jobOfferExpiredView);

        sourceImage = (ImageView)findViewById(R.id.joboffer_src_img);
        if (sourceImage != null) {
            sourceImage.setImageResource(getSourceIcon(jobOffer.job.source));
        }

        SessionManager.SessionConfig session = driverApp.getSessionManager().getSessionConfig();
        HideFlags hide = session != null ? session.jobOfferOpts : null;
        if (hide == null) {
            hide = new HideFlags();
        }


        // The pickup section is removed only when both the address and the zone are hidden;
        // otherwise each is hidden on its own.
        if (hide.hideFrom && hide.hideFromZone) {
            findViewById(R.id.joboffer_pickup_layout).setVisibility(View.GONE);
        }
        else {
            TextView fromText = (TextView) findViewById(R.id.joboffer_pickup_text);
            if (!hide.hideFrom) {
                fromText.setText(jobOffer.job.route.fromText);
            } else {
                fromText.setVisibility(View.GONE);
            }

            TextView fromZone = (TextView) findViewById(R.id.joboffer_pickup_zone_text);

            // Finds the zone containing the pickup point. When no zone matches, the zone text is
            // hidden.
            GeoZone pickup = driverApp.getZoneTracker().findZone(new MicroPoint(jobOffer.job.route.from));
            if (pickup != null && !hide.hideFromZone) {
                fromZone.setText(pickup.id + ", " + pickup.name);
            }
            else {
                fromZone.setVisibility(View.GONE);
            }
        }

        TextView header = (TextView) findViewById(R.id.joboffer_header);
        // A prebooked offer shows the prebooked header unless ASAP info is hidden. Otherwise the
        // header is hidden for type 2 and left as the layout default for others.
        if (jobOffer.job.pickupTime != 0 && !hide.hideAsapInfo) {
            header.setText(R.string.Incoming_prebooked_job);
        } else if (jobOffer.job.offerType == 2) {
            header.setVisibility(View.GONE);
        }

        // This text is rewritten by the pickup and ETA block further down.
        if (jobOffer.job.pickupTime >= 0) {
            findViewById(R.id.estimated_time_text).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.estimated_time_text)).setText(TimeFormats.formatTimestamp(jobOffer.job.pickupTime));
        } else {
            findViewById(R.id.estimated_time_text).setVisibility(View.GONE);
        }

        JsonObject2 extras = new JsonObject2();
        TextView passengerCountView = (TextView)findViewById(R.id.passenger_count_tv);
        View bagCountIcon = (TextView)findViewById(R.id.bags_count_icon);
        TextView bagCountView = (TextView)findViewById(R.id.bags_count_tv);
        View wheelchairCountIcon = findViewById(R.id.wheelchairs_count_icon);
        TextView wheelchairCountView = (TextView)findViewById(R.id.wheelchairs_count_tv);
        // Bag and wheelchair views start hidden. The capacity block below sets their final state
        // from the job's caps.
        bagCountIcon.setVisibility(View.GONE);
        bagCountView.setVisibility(View.GONE);
        wheelchairCountIcon.setVisibility(View.GONE);
        wheelchairCountView.setVisibility(View.GONE);
        if (passengerCountView != null) {
            passengerCountView.setText(Integer.toString(extras.optInt("passengers", 1)));

            int bags = extras.optInt("bags", 0);
            if (bags > 0) {
                bagCountIcon.setVisibility(View.VISIBLE);
                bagCountView.setVisibility(View.VISIBLE);
                bagCountView.setText(Integer.toString(bags));
            }
            int wcs = extras.optInt("wc", 0);
            if (wcs > 0) {
                wheelchairCountIcon.setVisibility(View.VISIBLE);
                wheelchairCountView.setVisibility(View.VISIBLE);
                wheelchairCountView.setText(Integer.toString(wcs));
            }
        }

        // Fills the waited row at setup, before the first refresh tick.
        updateCreatedTime();

        View creationLayout = findViewById(R.id.joboffer_creation_layout);
        View creatorView = findViewById(R.id.joboffer_creator_view);
        TextView creatorText = (TextView)findViewById(R.id.joboffer_creator_text);
        TextView createdTimeText = (TextView)findViewById(R.id.joboffer_created_time_text);
        if (creatorView != null) {
            creatorView.setVisibility(View.GONE);
        }

        // The creation row stays hidden unless a creation time is shown or a creator name loads.
        if (creationLayout != null) {
            creationLayout.setVisibility(View.GONE);

            if (createdTimeText != null) {
                createdTimeText.setVisibility(View.GONE);

                if (!hide.hideCreationTime) {
                    // Only a positive creation time is shown, scaled from seconds to milliseconds.
                    if (jobOffer.job.extra.times.created > 0) {
                        createdTimeText.setText(TimeFormats.formatTimestamp((long)jobOffer.job.extra.times.created * 1000L));
                        createdTimeText.setVisibility(View.VISIBLE);
                        creationLayout.setVisibility(View.VISIBLE);
                    }
                }
            }


            if (creatorText != null && creatorView != null) {
                creatorView.setVisibility(View.GONE);
                if (jobOffer.job != null && jobOffer.job.extra.meta != null && jobOffer.job.extra.meta.creator_id != 0) {
                    // The creator name is looked up only when the creator id is non-zero and
                    // session flag 128 is unset. A successful load shows the name and reveals the
                    // row; a failure leaves it hidden.
                    if (!driverApp.getSessionManager().getSessionConfig().hasFlag(128)) {
                        driverApp.getUserInfoCache().getUserInfo(this.jobOffer.job.extra.meta.creator_id, new UserInfoCache.UserInfoCallback() {
                            @Override
                            public void onLoaded(User user) {
                                creatorText.setText(user.firstName + " " + user.lastName);
                                creatorView.setVisibility(View.VISIBLE);
                                creationLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailed() {
                                Log.d("TEST", "Test");
                            }
                        });
                    }
                }
            }
        }

        // With ASAP info hidden, the pickup time is shown, or the ETA in milliseconds when there
        // is no pickup time. Otherwise, an offer with no pickup time but a positive ETA shows the
        // pickup time followed by the ETA in brackets, and all other cases show the pickup time
        // alone.
        if (hide.hideAsapInfo) {
            long pickup = jobOffer.job.pickupTime;
            if (pickup == 0) {
                pickup = jobOffer.job.extra.times.eta * 1000L;
            }
            ((TextView)findViewById(R.id.estimated_time_text)).setText(TimeFormats.formatTimestamp(pickup));
        }
        else if (jobOffer.job.pickupTime == 0 && jobOffer.job.extra.times.eta > 0) {
            ((TextView)findViewById(R.id.estimated_time_text)).setText(TimeFormats.formatTimestamp(jobOffer.job.pickupTime) + " (" + TimeFormats.formatTimestamp(jobOffer.job.extra.times.eta * 1000L) + ")");
        }
        else {
            ((TextView)findViewById(R.id.estimated_time_text)).setText(TimeFormats.formatTimestamp(jobOffer.job.pickupTime));
        }

        // Passenger, bag and wheelchair counts come from the job's caps. Any exception here is
        // swallowed and leaves the views as they were set above.
        try {
            if (passengerCountView != null) {
                passengerCountView.setText(Integer.toString(jobOffer.job.extra.caps.ppl));
            }
            if (jobOffer.job.extra.caps.bags > 0) {
                bagCountIcon.setVisibility(View.VISIBLE);
                bagCountView.setVisibility(View.VISIBLE);
                bagCountView.setText(Integer.toString(jobOffer.job.extra.caps.bags));
            } else {
                bagCountIcon.setVisibility(View.GONE);
                bagCountView.setVisibility(View.GONE);
            }
            if (jobOffer.job.extra.caps.wc > 0) {
                wheelchairCountIcon.setVisibility(View.VISIBLE);
                wheelchairCountView.setVisibility(View.VISIBLE);
                wheelchairCountView.setText(Integer.toString(jobOffer.job.extra.caps.wc));
            } else {
                wheelchairCountIcon.setVisibility(View.GONE);
                wheelchairCountView.setVisibility(View.GONE);
            }
        } catch (Exception e) {}

        // The drop-off section shows unless both the address and the zone are hidden or the
        // destination point is invalid.
        if (!((hide.hideTo && hide.hideToZone) || !jobOffer.job.route.to.isValid())) {
            TextView toText = (TextView) findViewById(R.id.joboffer_dropoff_text);

            if (!hide.hideTo) {
                toText.setText(jobOffer.job.route.toText);
            } else {
                toText.setVisibility(View.GONE);
            }

            // The route distance uses UnitFormatter, while the live pickup distance uses FareUtils
            // with the configured mode.
            String distance = UnitFormatter.formatDistance(jobOffer.job.route.distance);

            ((TextView)findViewById(R.id.joboffer_dropoff_distance_text)).setText(distance);

            TextView fromZone = (TextView)findViewById(R.id.joboffer_dropoff_zone_text);
            GeoZone dropoff = driverApp.getZoneTracker().findZone(new MicroPoint(jobOffer.job.route.to));
            if (dropoff != null && !hide.hideToZone) {
                fromZone.setText(dropoff.id + ", " + dropoff.name);
            } else {
                fromZone.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.joboffer_dropoff_layout).setVisibility(View.GONE);
        }

        findViewById(R.id.joboffer_info_layout_title).setVisibility(View.GONE);

        // The info section is hidden when the config hides extra info or the text is null or
        // empty. The title shows only alongside the text.
        if (hide.hideExtraInfo || (jobOffer.job.info == null || jobOffer.job.info.length() <= 0)) {
            findViewById(R.id.joboffer_info_layout).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.joboffer_info_text)).setText(jobOffer.job.info);
            findViewById(R.id.joboffer_info_layout_title).setVisibility(View.VISIBLE);
        }

        TextView infoShort = (TextView) findViewById(R.id.info_short);
        if (infoShort != null) {
            // This view shows when status flag 4096 is set. Whenever the view exists, the info
            // title is made visible, even if the info section was hidden above.
            infoShort.setVisibility(jobOffer.job.hasStatusFlag(4096) ? View.VISIBLE : View.GONE);
            findViewById(R.id.joboffer_info_layout_title).setVisibility(View.VISIBLE);
        }

        if (!hide.hidePassenger) {
            ((TextView) findViewById(R.id.joboffer_passenger_text)).setText(jobOffer.job.client.name);
        } else {
            ((TextView) findViewById(R.id.joboffer_passenger_text)).setVisibility(View.GONE);
        }


        hidePriceLayout(hide);
        updateDistance();
        // onDestroy removes this location listener.
        driverApp.getLocationSource().addListener(this);

        ((Button)findViewById(R.id.joboffer_accept_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptOffer();
            }
        });
        ((Button)findViewById(R.id.joboffer_decline_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineOffer();
            }
        });
        ((Button)findViewById(R.id.joboffer_dismiss_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss shares the decline path, which drops the offer once it has left state 0.
                declineOffer();
            }
        });

        // updateButtons relies on these two views on every tick.
        optionLayout = findViewById(R.id.joboffer_option_layout);
        dismissLayout = findViewById(R.id.joboffer_dismiss_layout);

        // Exceptions from tag drawing are caught again here so they cannot stop the setup.
        try {
            updateTags(hide);
        } catch (Throwable t) {
            t.printStackTrace();

        }
    }

    @Override
    public void onProviderStatusChanged() {
    }

    @Override
    public void onOfferUpdated(int id, int offerIdx) {
        // Only events for the shown offer count. Events 2, 3 and 4 close the screen, event 1
        // closes it except for offer type 2, event 5 redraws the buttons, and other ids are
        // ignored.
        if (jobOffer != null && offerIdx == offerIndex) {
            switch (id) {
                case 2:
                case 3:
                case 4:
                    finish();
                    break;
                case 1:
                    if (jobOffer.job.offerType != 2) {
                        finish();
                    }
                    break;
                case 5:
                    updateButtons();
            }
        }
    }
}
