/*
 * Links the fragment's seven annotated text fields to the matching views in an inflated layout and
 * releases them on request. The constructor looks up each id in the source view and assigns it to
 * the target. unbind detaches the fragment and nulls those fields, and it may be called only once
 * per instance.
 */
package com.cyridor.driver.app.quanetro.activity.components;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class QuanetroStatusInfoFragment_ViewBinding implements Unbinder {

    private QuanetroStatusInfoFragment target;

    /**
     * Each lookup fails with an exception if the id is missing from the layout or the view is not
     * a TextView. The quoted field name is used in that error message.
     */
    public QuanetroStatusInfoFragment_ViewBinding(QuanetroStatusInfoFragment target, View source) {
        this.target = target;
        target.textPauseTime = Utils.findRequiredViewAsType(source, R.id.fragment_quanetro_status_info_pause_time, "field 'textPauseTime'", TextView.class);
        target.textWaitTime = Utils.findRequiredViewAsType(source, R.id.fragment_quanetro_status_info_wait_time, "field 'textWaitTime'", TextView.class);
        target.textPauseDistance = Utils.findRequiredViewAsType(source, R.id.fragment_quanetro_status_info_pause_distance, "field 'textPauseDistance'", TextView.class);
        target.textDistanceCharge = Utils.findRequiredViewAsType(source, R.id.fragment_quanetro_status_info_distance_charge, "field 'textDistanceCharge'", TextView.class);
        target.textWaitCharge = Utils.findRequiredViewAsType(source, R.id.fragment_quanetro_status_info_wait_charge, "field 'textWaitCharge'", TextView.class);
        target.textTrafficCharge = Utils.findRequiredViewAsType(source, R.id.fragment_quanetro_status_info_traffic_charge, "field 'textTrafficCharge'", TextView.class);
        target.textWaitingDistance = Utils.findRequiredViewAsType(source, R.id.fragment_quanetro_status_info_waiting_distance, "field 'textWaitingDistance'", TextView.class);
    }

    @Override
    public void unbind() {
        // Clearing target first means a second unbind call throws instead of nulling the fields
        // again.
        QuanetroStatusInfoFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.textPauseTime = null;
        target.textWaitTime = null;
        target.textPauseDistance = null;
        target.textDistanceCharge = null;
        target.textWaitCharge = null;
        target.textTrafficCharge = null;
        target.textWaitingDistance = null;
    }
}
