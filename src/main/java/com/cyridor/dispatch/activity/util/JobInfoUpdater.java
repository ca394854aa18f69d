/*
 * Fills a job detail layout from a HailedJob. bind attaches the views through ButterKnife and
 * wires the call buttons, then update writes the id, state, route, passengers, fare and payment,
 * creation details, account, assigned vehicle and multi-leg stop changes into the views that
 * exist. bind must run before update, since update uses several bound views without null checks.
 * The job last passed to update is kept in a field so click handlers and asynchronous callbacks
 * can tell whether their job is still shown. Account details arrive later: update requests them
 * through DispatchApi when the cache does not match, and AccountCallback stores the result and
 * reruns update on the handler.
 */
package com.cyridor.dispatch.activity.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dispatch.DispatchApi;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyridor.app.common.components.fontawesome.TextAwesome;
import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.job.extra.ClientPaymentInfo;
import com.cyridor.common.data.job.extra.JobClientInfo;
import com.cyridor.common.data.job.fare.FareQuote;
import com.cyridor.common.data.payment.instruction.PaymentInstruction;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.JobOfferActivity;
import com.cyridor.dispatch.view.StopChangeView;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.PassengerChoiceListActivity;
import com.cyridor.driver.payment.PaymentTypeResolver;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import app.dispatch.ui.FareFormatter;
import app.dispatch.ui.JobStateStrings;

import app.serialize.FareUtils;
import app.serialize.JsonMapper;

import app.jobs.UserInfoCache;

import app.dispatch3.Client;
import app.dispatch3.DriverInfo;
import app.dispatch3.HailedJob;
import app.dispatch3.User;
import app.dispatch3.VehicleInfo;

import app.geo.UnitFormatter;
import app.throttle.TimeFormats;

import java.util.ArrayList;
import java.util.List;

public class JobInfoUpdater
{
    /**
     * Builds the request client with the app's error toaster and reads the pickup distance mode
     * from the session config; if that read throws, distanceMode keeps its DISTANCE initializer
     * value.
     */
    public JobInfoUpdater(DriverApp app)
    {
        this.app = app;

        this.requester = new DispatchApi(this.app.getErrorToaster());
        try
        {
            this.distanceMode = app.getSessionManager().getConfig().features.auctions.pickup_distance_mode;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The no-argument Handler binds to the looper of the constructing thread; AccountCallback
        // posts its refresh through it, so the rerun of update happens on that thread.
        handler = new Handler();
    }

    DriverApp app;
    DispatchApi requester;
    Handler handler;

    /**
     * These view fields are injected by ButterKnife.bind in bind and stay null until then.
     */
    @BindView(R.id.job_id_text)
    TextView jobIdText;

    @BindView(R.id.job_state_text)
    TextView stateText;

    @BindView(R.id.job_late_status_text)
    TextView lateText;

    @BindView(R.id.job_pickup_time_text)
    TextView pickupTimeText;

    @BindView(R.id.job_pickup_dist_text)
    TextView pickupDistanceText;

    @BindView(R.id.job_call_passenger_btn)
    Button callPassengerBtn;

    @BindView(R.id.job_see_passengers_btn)
    Button viewAllPassengersButton;

    /**
     * Passed to FareUtils.formatDistance when the pickup distance text is written.
     */
    DriverAppConfig.DistanceDisplayMode distanceMode = DriverAppConfig.DistanceDisplayMode.DISTANCE;

    @BindView(R.id.job_info_txt)
    TextView infoText;

    @BindView(R.id.job_info_view)
    View infoView;

    @BindView(R.id.job_route_duration_text)
    TextView routeDurationText;

    @BindView(R.id.item_job_from_address_text)
    TextView fromText;

    @BindView(R.id.item_job_to_address_text)
    TextView toText;

    @BindView(R.id.item_job_passenger_name_text)
    TextView passengerText;

    @BindView(R.id.item_job_passenger_count_text)
    TextView passengerCountText;

    @BindView(R.id.item_job_bags_count_text)
    TextView bagsCountText;

    @BindView(R.id.item_job_wheelchairs_count_text)
    TextView wheelchairsCountText;

    @BindView(R.id.item_job_wheelchairs_count_desc_text)
    TextView wheelchairsCountDescriptionText;

    @BindView(R.id.item_job_passenger_phone_numbervalue_text)
    TextView passengerPhoneText;

    @BindView(R.id.job_assigned_vehicle_view)
    View assignedVehicleView;


    @BindView(R.id.job_assigned_vehicle)
    TextView assignedVehicleIdText;

    @BindView(R.id.job_assigned_vehicle_callsign)
    TextView assignedCallsignText;

    @BindView(R.id.job_assigned_vehicle_driver)
    TextView assignedDriverText;


    @BindView(R.id.item_job_passenger_phone_view)
    View passengerPhoneView;


    @BindView(R.id.payment_instructions_layout)
    View payInstructionView;

    @BindView(R.id.payment_instruction_title)
    TextView payInstructionText;


    @BindView(R.id.item_job_route_distance_text)
    TextView routeDistanceText;

    @BindView(R.id.item_job_fare_text)
    TextView fareText;

    @BindView(R.id.item_job_fare_view)
    View fareView;

    @BindView(R.id.job_paywhen_icon)
    TextAwesome payWhenIcon;

    @BindView(R.id.item_job_source_image)
    ImageView sourceImage;

    @BindView(R.id.item_job_account_name_text)
    TextView accountNameTextView;

    @BindView(R.id.item_job_account_info_text)
    TextView accountInfoTextView;

    @BindView(R.id.item_job_account_view)
    View accountView;

    @BindView(R.id.item_job_account_info_text_view)
    View accountInfoView;

    @BindView(R.id.item_job_creator_info_view)
    View creatorView;

    @BindView(R.id.item_job_creation_creation_view)
    View creationView;

    @BindView(R.id.item_job_creation_created_text)
    TextView createdText;

    @BindView(R.id.item_job_creation_creator_text)
    TextView creatorText;

    @BindView(R.id.job_from_changes)
    StopChangeView fromChangeView;

    @BindView(R.id.job_to_changes)
    StopChangeView toChangeView;

    /**
     * Job most recently passed to update; null before the first call or after update with a null
     * job. The click handlers and async callbacks compare against it.
     */
    HailedJob job = null;
    /**
     * When present, view i shows leg i for every leg except the last.
     */
    ArrayList<View> legViews; // optional, for multi leg trips

    /**
     * Stays 0 until the first non-null update, which sets it to 1, or to the size of the route's
     * legs array when leg views and both change views are bound.
     */
    int legCount = 0;

    View rootView;
    /**
     * Filled by AccountCallback. update renders from it only while its clientId equals the shown
     * job's accountId, and clears it otherwise before requesting the right account.
     */
    Client cachedAccount;

    /**
     * Must run before update or setPickupDistance. It binds views under rootView, wires the call
     * and all-passengers buttons, and hides the pickup distance.
     */
    public void bind(View rootView, ArrayList<View> legViews)
    {
        this.rootView = rootView;
        this.legViews = legViews;

        ButterKnife.bind(this, rootView);

        if (callPassengerBtn!=null)
        {
            callPassengerBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The job is read when the button is clicked, so the call goes to the client
                    // of the job last shown; before any job is set, the click does nothing.
                    if (job != null)
                    {
                        if (job.client != null)
                        {
                            app.placeCall(JobInfoUpdater.this.rootView.getContext(), job.client.phone, job.client.name, job.jobId);
                        }
                    }
                }
            });

        }
        if (viewAllPassengersButton!=null)
        {
            viewAllPassengersButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (JobInfoUpdater.this.job == null) return;
                    // The cast needs rootView to carry an Activity context so that startActivity
                    // can be called on it.
                    Activity activity = (Activity) JobInfoUpdater.this.rootView.getContext();
                    activity.startActivity(PassengerChoiceListActivity.createIntent(activity, JobInfoUpdater.this.job.jobId));
                    FirebaseAnalytics.getInstance(activity).logEvent("ViewAllPassengers", null);
                }
            });
        }


        // Passing zero hides the distance text until a real distance is set.
        setPickupDistance(0);
    }

    /**
     * The text is set even when the view is hidden. Any non-zero value shows it: 0 gives GONE, and
     * 1.5 gives VISIBLE with the formatted distance.
     */
    public void setPickupDistance(float dist)
    {
        this.pickupDistanceText.setText(FareUtils.formatDistance(dist, distanceMode));
        this.pickupDistanceText.setVisibility(dist!=0?View.VISIBLE:View.GONE);
    }

    /**
     * Pay type 20 gets the credit-card glyph and 10, the type update treats as carrying an account
     * number, gets the document glyph. Any other type gives 0, which update treats as no icon.
     */
    private int getPayIconRes(int payType)
    {
        switch (payType)
        {
            case 20:
                return R.string.fa_credit_card;
            case 10:
                return R.string.fa_file_text_o;
        }
        return 0;
    }

    /**
     * Empties each bound text view and skips nulls. Visibility is left alone, so sections shown
     * for the previous job stay visible but blank.
     */
    public void clearTexts()
    {
        for (TextView view : new TextView[]{this.jobIdText, this.stateText, this.lateText, this.pickupTimeText, this.pickupDistanceText, this.fromText, this.toText, this.infoText, this.passengerText, this.passengerCountText, this.bagsCountText, this.wheelchairsCountText, this.assignedVehicleIdText, this.assignedCallsignText, this.assignedDriverText, this.routeDurationText, this.routeDistanceText, this.fareText, this.creatorText, this.createdText, this.passengerPhoneText, this.payInstructionText, this.accountNameTextView, this.accountInfoTextView})
        {
            if (view != null) view.setText("");
        }
    }

    /**
     * True only after an update that found more than one leg.
     */
    public boolean hasMultipleLegs()
    {
        return legCount > 1;
    }

    /**
     * Shows the clients boarding and leaving at stop stopIndex. The node's "ci" and "co" arrays
     * hold indexes into clients, so a node with ci [0, 2] lists clients 0 and 2 as entering. The
     * view is hidden when either array argument is null, when the stop has no changes, or when any
     * lookup throws, for example on an index out of range.
     */
    private void bindStopChanges(StopChangeView view, int stopIndex, JsonArray nodes, JsonArray clients)
    {
        if (nodes == null||clients==null)
        {
            view.setVisibility(View.GONE);
            return;
        }
        try
        {
            List<JsonObject2> entering = new ArrayList<>();
            List<JsonObject2> leaving = new ArrayList<>();

            JsonObject2 node = nodes.getObject(stopIndex);
            JsonArray temp = node.getArray("ci");
            // A node without a ci or co array adds no entries for that side.
            for (int i = 0; temp != null && i < temp.size(); i++)
            {
                entering.add(clients.getObject(temp.getInt(i)));
            }
            temp = node.getArray("co");
            for (int i = 0; temp != null && i < temp.size(); i++)
            {
                leaving.add(clients.getObject(temp.getInt(i)));
            }
            // Whether phone numbers appear follows the session's showPhone setting.
            view.setStops(entering, leaving, app.getSessionManager().getSettings().showPhone);
            view.setVisibility((entering.isEmpty() && leaving.isEmpty()) ? View.GONE : View.VISIBLE);
        }
        catch (Exception e)
        {
            view.setVisibility(View.GONE);

        }
    }

    /**
     * Redraws every section for job; vi and assigned affect only the assigned-vehicle section. A
     * null job blanks the texts and returns. Otherwise job.route, job.client and job.getExtra()
     * are used without null checks. Two loads may start asynchronously, the creator's user info
     * and the account, and each checks on return that its job is still the current one.
     */
    public void update(final HailedJob job, final VehicleInfo vi, final boolean assigned)
    {
        // Stored before the null check so click handlers and pending callbacks also see a cleared
        // job.
        this.job = job;

        final DriverAppConfig config = app.getSessionManager().getConfig();
        app.getSessionManager().getSettings();

        if (job==null)
        {
            clearTexts();
            return;
        }

        if (this.jobIdText != null)
        {
            this.jobIdText.setText("#" + Long.toString(this.job.jobId));
        }
        if (this.stateText != null) this.stateText.setText(JobStateStrings.getStateString(job.state.state));

        if (this.lateText != null)
        {
            // update only ever blanks the late status; it never fills it.
            this.lateText.setText("");
        }

        this.fromText.setText(job.route.fromText);
        this.toText.setText(job.route.toText);

        if (sourceImage!=null&&job.assignment!=null)
        {
            sourceImage.setImageResource( JobOfferActivity.getSourceIcon(job.assignment.sourceType));
        }


        // With more than one client info, the single call button is swapped for the all-passengers
        // button.
        boolean isMultipleClients = FareUtils.getClientInfos(job).size() > 1;

        callPassengerBtn.setVisibility(isMultipleClients?View.GONE:View.VISIBLE);
        if (viewAllPassengersButton!=null)
        {
            viewAllPassengersButton.setVisibility(isMultipleClients ? View.VISIBLE : View.GONE);
        }

        // When scheduledTime is 0 and the assignment has a positive endWhen, the end time is
        // appended in parentheses after the formatted scheduled time.
        if (job.scheduledTime == 0 && job.assignment != null && job.assignment.endWhen > 0)
        {
            pickupTimeText.setText(TimeFormats.formatTimestamp(job.scheduledTime) + " (" + TimeFormats.formatTimestamp(job.assignment.endWhen) + ")");
        }
        else
        {
            pickupTimeText.setText(TimeFormats.formatTimestamp(job.scheduledTime));
        }


        DriverAppConfig.CustomerAccountFeature account_config = config.features.customer_account;

        // Jobs with a non-zero accountId follow the account config for the passenger name; other
        // jobs always show it.
        boolean showPassengerName = true;
        if (job.assignment != null && job.assignment.accountId!=0)
        {
            showPassengerName = account_config.show_passenger_name;
        }

        // This local string shadows the infoText view field, which is reached through this.
        // buildInfoText appends more notes to it before it is shown.
        String infoText = job.getExtra().info;
        this.passengerText.setText(showPassengerName ? job.client.name : "");
        this.routeDurationText.setText(TimeFormats.formatHoursMinutesShort(job.route.duration));
        this.routeDistanceText.setText(UnitFormatter.formatDistance(job.route.distance));
        this.routeDistanceText.setVisibility(job.route.distance>0?View.VISIBLE:View.GONE);

        // For account jobs the phone needs both showPhone and the account config. For example,
        // showPhone true with show_passenger_phone false hides the number.
        boolean showPassengerInfo = app.getSessionManager().getSettings().showPhone;
        if (job.assignment != null && job.assignment.accountId!=0)
        {
            showPassengerInfo = showPassengerInfo && account_config.show_passenger_phone;
        }

        if (showPassengerInfo)
        {
            this.passengerPhoneText.setText(job.client.phone);
            this.passengerPhoneView.setVisibility(job.client.phone.length() > 0 ? View.VISIBLE : View.GONE);
        }
        else
        {
            // With the number hidden, the phone row is still shown when the app can place a client
            // call or is online and the client has a number. If neither holds, the all-passengers
            // button is hidden as well.
            this.passengerPhoneText.setText("");

            boolean enablePhone = (app.isCallClientAvailable() || app.getSessionManager().isOnline()) && job.client.phone.length() > 0;
            this.passengerPhoneView.setVisibility(enablePhone?View.VISIBLE:View.GONE);

            if (viewAllPassengersButton!=null&&!enablePhone)
            {
                viewAllPassengersButton.setVisibility(View.GONE);
            }
        }

        JsonObject2 extraJson = job.getExtra().getJson();

        // Missing keys default to 1 passenger and 0 bags.
        passengerCountText.setText(Integer.toString(extraJson.optInt("passengers", 1)));
        bagsCountText.setText(Integer.toString(extraJson.optInt("bags", 0)));

        if (wheelchairsCountDescriptionText != null && wheelchairsCountText != null)
        {
            // Both wheelchair views are hidden unless wc is positive.
            int wc = extraJson.optInt("wc", 0);
            if (wc > 0)
            {
                wheelchairsCountDescriptionText.setVisibility(View.VISIBLE);
                wheelchairsCountText.setVisibility(View.VISIBLE);
                wheelchairsCountText.setText(Integer.toString(wc));
            }
            else
            {
                wheelchairsCountDescriptionText.setVisibility(View.GONE);
                wheelchairsCountText.setVisibility(View.GONE);
            }
        }

        // fareVisible becomes true when an account line, a fare or a pay icon is shown; if none of
        // them is, the whole fare view is hidden.
        if (this.fareText != null && this.fareView != null)
        {
            String payInfoStr = "";
            boolean fareVisible = false;
            // pay type 10 carries an account number
            if (job.getExtra().paymentType == 10)
            {
                if (job.client.account!=null&&job.client.account.length()>0)
                {
                    // If the config lookup throws, the account number is shown.
                    boolean canShowAccount = true;
                    try
                    {
                        canShowAccount = config.features.customer_account.show_account_number;
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    if (canShowAccount)
                    {
                        payInfoStr = this.fareText.getContext().getString(R.string.account) + ": " + job.client.account;
                        fareVisible = true;
                    }
                }
            }

            // The pay-type setting can hide the fare while the account line and the icon still
            // appear.
            boolean hideFare = PaymentTypeResolver.getTypeSetting(app, job.getExtra().paymentType).hide_fare;
            if (!hideFare)
            {
                JsonObject2 json = extraJson.optObject("fare");
                if (json != null)
                {
                    FareQuote fare = JsonMapper.fromJsonNode(json, FareQuote.class);
                    boolean canShowFare = true;
                    // fare type 0 is hidden when price estimates are switched off
                    if (fare.type == 0)
                    {
                        // If the SHOW_PRICE_ESTIMATES toggle is absent, the fare stays visible.
                        DriverAppConfig.FeatureToggle toggle = config.features.toggles.get(DriverAppConfig.AppFeature.SHOW_PRICE_ESTIMATES);
                        if (toggle != null)
                        {
                            canShowFare = toggle.enabled;
                        }
                    }
                    if (canShowFare)
                    {
                        // When an account line and a fare are both present, they are shown on two
                        // lines, the account line first.
                        if (payInfoStr.length() > 0) payInfoStr += "\n";

                        payInfoStr += FareFormatter.describeFare(fare, this.rootView.getContext());
                        fareVisible = true;
                    }
                }
            }
            this.fareText.setText(payInfoStr);
            if (this.payWhenIcon != null)
            {
                int iconRes = getPayIconRes(job.getExtra().paymentType);
                if (iconRes != 0)
                {
                    this.payWhenIcon.setText(iconRes);
                    fareVisible = true;
                }
                // The icon's visibility depends only on the pay type.
                payWhenIcon.setVisibility(iconRes==0?View.GONE:View.VISIBLE);
            }

            if (payInstructionView!=null)
            {
                // The view starts hidden and is shown if any client's instructions include type 30
                // or 31. When several match, the text of the last one checked is kept.
                payInstructionView.setVisibility(View.GONE);
                List<PaymentInstruction> instructions = new ArrayList<>();

                for (JobClientInfo client : FareUtils.getClientInfos(job))
                {
                    if (client!=null)
                    {
                        ClientPaymentInfo payinfo = client.pay_info;
                        if (payinfo!=null&&payinfo.instructions!=null)
                        {
                            for (PaymentInstruction instruction : payinfo.instructions)
                            {
                                if (instruction==null) continue;
                                switch (instruction.type)
                                {
                                    default:
                                        break;

                                    // voucher code
                                    case 30:
                                    {
                                        payInstructionText.setText(R.string.payw_voucher_code);
                                        payInstructionView.setVisibility(View.VISIBLE);
                                        break;
                                    }

                                    // e-ticket code
                                    case 31:
                                    {
                                        payInstructionText.setText(R.string.payw_eticket_code);
                                        payInstructionView.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

            }

            this.fareView.setVisibility(fareVisible?View.VISIBLE:View.GONE);
        }

        // creation details
        if (this.creationView!=null)
        {
            // The section starts hidden and is shown by a positive filed time or, later, by a
            // loaded creator name.
            this.creationView.setVisibility(View.GONE);

            if (this.createdText!=null)
            {
                this.createdText.setVisibility(View.GONE);
                if (job.filedTime>0)
                {
                    this.createdText.setText(TimeFormats.formatTimestamp(job.filedTime));
                    this.createdText.setVisibility(View.VISIBLE);
                    this.creationView.setVisibility(View.VISIBLE);
                }

            }
            if (this.creatorText!=null&&this.creatorView!=null)
            {
                this.creatorView.setVisibility(View.GONE);
                // The creator lookup is skipped when settings flag 128 is set or there is no
                // creator id.
                if (job.assignment != null&& job.assignment.creatorId != 0&&!app.getSessionManager().getSettings().hasFlag(128))
                {
                    app.getUserInfoCache().getUserInfo(job.assignment.creatorId, new UserInfoCache.UserInfoCallback()
                    {
                        @Override
                        public void onLoaded(User user)
                        {
                            // The result is dropped if update has since moved to another job.
                            if (JobInfoUpdater.this.job != job) return;
                            creatorText.setText(user.firstName +" " + user.lastName);
                            creatorView.setVisibility(View.VISIBLE);
                            creationView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailed()
                        {

                        }
                    });
                }
            }
        }


        infoText = buildInfoText(infoText, extraJson);
        // Client list used to resolve the ci and co indexes in the stop-change views.
        JsonArray clientArray = extraJson.optArray("clients");

        // load account
        if (accountView!=null)
        {
            accountView.setVisibility(View.GONE);

            if (job.assignment!=null)
            {
                // On a cache hit the account is rendered from the cache. On a miss the cache is
                // cleared and, for a non-zero accountId, the account is fetched; AccountCallback
                // then reruns update, which takes this branch.
                if (cachedAccount!=null&&cachedAccount.clientId==job.assignment.accountId)
                {
                    JsonObject2 accJson = null;
                    try
                    {
                        // tagsJson is parsed into a JSON object; if parsing fails, accJson stays
                        // null and neither info field is read.
                        accJson = new JsonObject2(cachedAccount.tagsJson);
                    }
                    catch (JsonException ex)
                    {
                        ex.printStackTrace();
                    }
                    // Settings flag 1024 controls the general account info and the company name;
                    // the driver-specific info is added whatever the flag.
                    boolean canShowInfo = app.getSessionManager().getSettings().hasFlag(1024);

                    String info = null;
                    String driverInfo = null;
                    if (accJson!=null)
                    {
                        info = accJson.optString("info");
                        driverInfo = accJson.optString("info_driver");
                    }
                    if (info==null||!canShowInfo)
                    {
                        info = "";
                    }
                    if (driverInfo!=null)
                    {
                        // For example, info "Gate B" and driver info "Ring bell" give two lines,
                        // with the second one prefixed by "Driver: ".
                        if (!info.isEmpty()) info+="\n";
                        info+= "Driver: " + driverInfo;
                    }
                    if (!info.isEmpty())
                    {
                        accountInfoView.setVisibility(View.VISIBLE);
                        accountInfoTextView.setText(info);
                    }
                    else
                    {
                        accountInfoView.setVisibility(View.GONE);
                    }

                    if (cachedAccount.companyName!=null&&canShowInfo && account_config.show_account_number)
                    {
                        accountNameTextView.setVisibility(View.VISIBLE);
                        accountNameTextView.setText(cachedAccount.companyName);
                    }
                    else
                    {
                        accountNameTextView.setVisibility(View.GONE);
                    }

                    // The account view is shown whenever the cache matches, even if both inner
                    // views are hidden.
                    accountView.setVisibility(View.VISIBLE);
                }
                else
                {
                    cachedAccount = null;
                    int accountId = job.assignment.accountId;
                    if (accountId != 0)
                    {
                        requester.getAccountById(accountId, new AccountCallback(this, job, vi, assigned));
                    }
                }
            }
        }

        this.infoText.setText(infoText);
        // The info view is hidden when the combined text is empty.
        infoView.setVisibility(infoText.length() > 0 ? View.VISIBLE : View.GONE);

        // assignment
        if (assignedVehicleView!=null)
        {
            // The vehicle id and callsign need vi. The driver line falls back to "no one" when vi
            // or its driver is null.
            if (assigned)
            {

                assignedVehicleView.setVisibility(View.VISIBLE);

                if (vi!=null)
                {

                    assignedVehicleIdText.setVisibility(View.VISIBLE);
                    assignedCallsignText.setVisibility(View.VISIBLE);
                    assignedVehicleIdText.setText("#" + Integer.toString(vi.vehicleId));
                    assignedCallsignText.setText(vi.callsign);
                }
                else
                {
                    assignedVehicleIdText.setVisibility(View.GONE);
                    assignedCallsignText.setVisibility(View.GONE);
                }
                DriverInfo driver = vi!=null?vi.driver:null;
                assignedDriverText.setText(driver !=null? (driver.firstName +" " + driver.lastName) : "no one");
            }
            else
            {
                assignedVehicleView.setVisibility(View.GONE);
            }
        }


        // Reset to 1 so that a job without legs data, or a layout without leg views, reports a
        // single leg.
        legCount = 1;
        //multi leg
        if (this.legViews != null&&this.fromChangeView!=null&&this.toChangeView!=null)
        {
            // All leg views and both end-stop views are hidden first, so views left over from a
            // longer previous route do not stay on screen.
            for (View v : this.legViews)
            {
                v.setVisibility(View.GONE);
            }

            fromChangeView.setVisibility(View.GONE);
            toChangeView.setVisibility(View.GONE);

            JsonObject2 json = job.route.ext;
            if (json != null)
            {
                JsonArray legs = json.getArray("legs");
                JsonArray nodes = json.getArray("nodes");

                if (legs != null)
                {
                    legCount = legs.size();

                    // Every leg except the last gets a view, and legs beyond the number of leg
                    // views are dropped. For example, 3 legs and 2 views fill views 0 and 1 with
                    // legs 0 and 1.
                    for (int i = 0; i < legs.size() - 1; i++)
                    {
                        if (i >= this.legViews.size())
                        {
                            break;
                        }
                        try
                        {
                            JsonObject2 leg = legs.getObject(i);

                            View legView = this.legViews.get(i);
                            legView.setVisibility(View.VISIBLE);

                            TextView toText = (TextView) legView.findViewById(R.id.item_leg_to_text);
                            TextView durationText = (TextView) legView.findViewById(R.id.item_leg_duration_tv);
                            TextView distanceText = (TextView) legView.findViewById(R.id.item_leg_distance_tv);

                            toText.setText(leg.getString("to_text"));
                            durationText.setText(TimeFormats.formatHoursMinutesShort((int) leg.getDouble("edur")));
                            distanceText.setText(UnitFormatter.formatDistance(leg.getDouble("dist")));


                            StopChangeView stopChanges = (StopChangeView) legView.findViewById(R.id.stopchanges);
                            // Leg i is given node i + 1; node 0 belongs to fromChangeView below.
                            bindStopChanges(stopChanges, i + 1, nodes, clientArray);
                        }
                        catch (JsonException ex)
                        {
                            // If a leg has a missing field, its view stays visible with whatever
                            // was already set, and the loop moves on.
                            ex.printStackTrace();
                        }
                    }
                }
                if (nodes != null)
                {
                    bindStopChanges(fromChangeView, 0, nodes, clientArray);
                    // The last node goes to toChangeView; with a single node, both views show the
                    // same stop.
                    bindStopChanges(toChangeView, nodes.size() - 1, nodes, clientArray);
                }
            }

        }
    }

    /**
     * Appends the origin's flight and room from extra nodes.from and the driver note from extra
     * info, each on its own line. infoText must be non-null. For example, an empty infoText with
     * flight "AB12" gives "flight: AB12", and "VIP" with the same flight gives "VIP" then "flight:
     * AB12".
     */
    private String buildInfoText(String infoText, JsonObject2 extra)
    {
        JsonObject2 nodesObj = extra.optObject("nodes");
        if (nodesObj != null)
        {
            JsonObject2 fromJson = nodesObj.optObject("from");
            if (fromJson != null)
            {
                String val = fromJson.optString("flight", null);
                if (val != null)
                {
                    if (infoText.length() > 0) infoText += "\n";
                    infoText += "flight: " + val;
                }
                val = fromJson.optString("room", null);
                if (val != null)
                {
                    if (infoText.length() > 0) infoText += "\n";
                    infoText += "room: " + val;
                }
            }
        }
        JsonObject2 infoObj = extra.optObject("info");
        if (infoObj != null)
        {
            String val = infoObj.optString("driver", null);
            if (val != null)
            {
                if (infoText.length() > 0) infoText += "\n";
                infoText += "driver: " + val;
            }
        }
        return infoText;
    }
}
