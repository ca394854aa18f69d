/*
 * Looks up each view of a job-info layout by resource id inside a given root view and stores it in
 * the matching field of a JobInfoUpdater, then clears those same fields on unbind. The constructor
 * does every lookup at once. unbind can run only once, because it nulls its own target reference
 * and throws on a second call. Required lookups make construction fail when the layout lacks that
 * id. Optional lookups and plain findViewById calls leave the field null instead, so
 * JobInfoUpdater has to cope with null in those fields.
 */
package com.cyridor.dispatch.activity.util;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cyridor.app.common.components.fontawesome.TextAwesome;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.view.StopChangeView;

public class JobInfoUpdater_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. Its null value is what marks the bindings as
     * already cleared.
     */
    private JobInfoUpdater target;

    public JobInfoUpdater_ViewBinding(JobInfoUpdater target, View source) {
        this.target = target;

        // An optional lookup returns null when the id is absent. The quoted description only
        // appears in the exception thrown when the view exists but is not a TextView.
        target.jobIdText = Utils.findOptionalViewAsType(source, R.id.job_id, "field 'jobIdText'", TextView.class);
        target.stateText = Utils.findOptionalViewAsType(source, R.id.state_tv, "field 'stateText'", TextView.class);
        target.lateText = Utils.findOptionalViewAsType(source, R.id.late_tv, "field 'lateText'", TextView.class);
        // A required lookup throws IllegalStateException naming the field when the id is missing.
        // Every layout bound here must therefore contain the pickup, from/to, info, passenger,
        // count, route and passenger-phone views.
        target.pickupTimeText = Utils.findRequiredViewAsType(source, R.id.pickup_time_tv, "field 'pickupTimeText'", TextView.class);
        target.pickupDistanceText = Utils.findRequiredViewAsType(source, R.id.pickup_distance_text, "field 'pickupDistanceText'", TextView.class);
        target.fromText = Utils.findRequiredViewAsType(source, R.id.from_text, "field 'fromText'", TextView.class);
        target.toText = Utils.findRequiredViewAsType(source, R.id.to_text, "field 'toText'", TextView.class);
        target.infoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoText'", TextView.class);
        target.passengerText = Utils.findRequiredViewAsType(source, R.id.passenger_tv, "field 'passengerText'", TextView.class);
        target.passengerCountText = Utils.findRequiredViewAsType(source, R.id.passenger_count_tv, "field 'passengerCountText'", TextView.class);
        target.bagsCountText = Utils.findRequiredViewAsType(source, R.id.bags_count_tv, "field 'bagsCountText'", TextView.class);
        target.wheelchairsCountDescriptionText = Utils.findOptionalViewAsType(source, R.id.wheelchairs_count_desc, "field 'wheelchairsCountDescriptionText'", TextView.class);
        target.wheelchairsCountText = Utils.findOptionalViewAsType(source, R.id.wheelchairs_count_tv, "field 'wheelchairsCountText'", TextView.class);
        target.assignedVehicleIdText = Utils.findOptionalViewAsType(source, R.id.assigned_vehicleid_tv, "field 'assignedVehicleIdText'", TextView.class);
        target.assignedCallsignText = Utils.findOptionalViewAsType(source, R.id.assigned_callsign_tv, "field 'assignedCallsignText'", TextView.class);
        target.assignedDriverText = Utils.findOptionalViewAsType(source, R.id.assigned_driver_tv, "field 'assignedDriverText'", TextView.class);
        target.routeDurationText = Utils.findRequiredViewAsType(source, R.id.route_duration_tv, "field 'routeDurationText'", TextView.class);
        target.routeDistanceText = Utils.findRequiredViewAsType(source, R.id.route_distance_tv, "field 'routeDistanceText'", TextView.class);
        target.fareText = Utils.findOptionalViewAsType(source, R.id.pane_jobinfo_fare_text, "field 'fareText'", TextView.class);
        target.creatorText = Utils.findOptionalViewAsType(source, R.id.pane_jobinfo_creator_text, "field 'creatorText'", TextView.class);
        target.createdText = Utils.findOptionalViewAsType(source, R.id.pane_jobinfo_created_text, "field 'createdText'", TextView.class);
        target.passengerPhoneText = Utils.findRequiredViewAsType(source, R.id.pane_jobinfo_passenger_phone, "field 'passengerPhoneText'", TextView.class);
        // Cast to TextAwesome rather than TextView, so a plain TextView under this id fails the
        // type check.
        target.payWhenIcon = Utils.findOptionalViewAsType(source, R.id.payw_icon, "field 'payWhenIcon'", TextAwesome.class);
        // A plain findViewById does no type check and no error, so this field is an untyped View
        // and is null when the id is absent.
        target.payInstructionView = source.findViewById(R.id.payinst_view);
        target.payInstructionText = Utils.findOptionalViewAsType(source, R.id.payinst_icon_text, "field 'payInstructionText'", TextView.class);
        target.sourceImage = Utils.findOptionalViewAsType(source, R.id.job_src_img, "field 'sourceImage'", ImageView.class);
        // Required but not cast, so any View type under this id is accepted.
        target.infoView = Utils.findRequiredView(source, R.id.info_layout, "field 'infoView'");
        target.fareView = source.findViewById(R.id.fare_layout);
        target.creationView = source.findViewById(R.id.creation_layout);
        target.creatorView = source.findViewById(R.id.creator_layout);
        target.assignedVehicleView = source.findViewById(R.id.assigned_layout);
        target.passengerPhoneView = source.findViewById(R.id.pane_jobinfo_phone_layout);
        target.accountView = source.findViewById(R.id.pane_jobinfo_account_layout);
        // Optional buttons, so a layout without them leaves these fields null.
        target.callPassengerBtn = Utils.findOptionalViewAsType(source, R.id.pane_jobinfo_callpassenger_btn, "field 'callPassengerBtn'", Button.class);
        target.viewAllPassengersButton = Utils.findOptionalViewAsType(source, R.id.pane_jobinfo_viewpassengers_btn, "field 'viewAllPassengersButton'", Button.class);
        target.accountNameTextView = Utils.findOptionalViewAsType(source, R.id.account_name, "field 'accountNameTextView'", TextView.class);
        target.accountInfoView = source.findViewById(R.id.account_info_view);
        target.accountInfoTextView = Utils.findOptionalViewAsType(source, R.id.account_info, "field 'accountInfoTextView'", TextView.class);
        // Both stop-change views are optional and must be StopChangeView instances when present.
        target.fromChangeView = Utils.findOptionalViewAsType(source, R.id.from_stopchanges, "field 'fromChangeView'", StopChangeView.class);
        target.toChangeView = Utils.findOptionalViewAsType(source, R.id.to_stopchanges, "field 'toChangeView'", StopChangeView.class);
    }

    @Override
    public void unbind() {
        // Keeps a local copy so the fields can still be cleared after the shared reference is
        // nulled.
        JobInfoUpdater target = this.target;
        // A second unbind throws, so each binding can be unbound exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor set, optional ones included, so the target no longer
        // holds references to these views.
        target.jobIdText = null;
        target.stateText = null;
        target.lateText = null;
        target.pickupTimeText = null;
        target.pickupDistanceText = null;
        target.fromText = null;
        target.toText = null;
        target.infoText = null;
        target.passengerText = null;
        target.passengerCountText = null;
        target.bagsCountText = null;
        target.wheelchairsCountDescriptionText = null;
        target.wheelchairsCountText = null;
        target.assignedVehicleIdText = null;
        target.assignedCallsignText = null;
        target.assignedDriverText = null;
        target.routeDurationText = null;
        target.routeDistanceText = null;
        target.fareText = null;
        target.creatorText = null;
        target.createdText = null;
        target.passengerPhoneText = null;
        target.payWhenIcon = null;
        target.payInstructionView = null;
        target.payInstructionText = null;
        target.sourceImage = null;
        target.infoView = null;
        target.fareView = null;
        target.creationView = null;
        target.creatorView = null;
        target.assignedVehicleView = null;
        target.passengerPhoneView = null;
        target.accountView = null;
        target.callPassengerBtn = null;
        target.viewAllPassengersButton = null;
        target.accountNameTextView = null;
        target.accountInfoView = null;
        target.accountInfoTextView = null;
        target.fromChangeView = null;
        target.toChangeView = null;
    }
}
