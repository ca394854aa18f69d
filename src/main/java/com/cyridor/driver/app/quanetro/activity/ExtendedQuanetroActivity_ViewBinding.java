/*
 * Links each view field of ExtendedQuanetroActivity to the view with the matching id inside a
 * source view, and clears the fields again on unbind. The constructor looks up all eight views and
 * checks the type of the six TextView and CircularImageView fields. A missing view makes the
 * lookup throw, with the field named in the message. unbind can run only once: it drops the target
 * reference first, so a second call throws IllegalStateException. It then sets every field to null
 * so the activity no longer holds the views.
 */
package com.cyridor.driver.app.quanetro.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.quanetro.activity.components.CircularImageView;

public class ExtendedQuanetroActivity_ViewBinding implements Unbinder {
  private ExtendedQuanetroActivity target;

  public ExtendedQuanetroActivity_ViewBinding(ExtendedQuanetroActivity target, View source) {
    this.target = target;

    target.textStatus = Utils.findRequiredViewAsType(source, R.id.activity_quanetro_status_text_view_status, "field 'textStatus'", TextView.class);
    target.imageDriver = Utils.findRequiredViewAsType(source, R.id.activity_quanetro_driver_image_view_driver, "field 'imageDriver'", CircularImageView.class);
    target.textCompany = Utils.findRequiredViewAsType(source, R.id.activity_quanetro_driver_company, "field 'textCompany'", TextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.activity_quanetro_driver_name, "field 'textName'", TextView.class);
    target.textVehicle = Utils.findRequiredViewAsType(source, R.id.activity_quanetro_driver_vehicle, "field 'textVehicle'", TextView.class);
    target.textLicensePlate = Utils.findRequiredViewAsType(source, R.id.activity_quanetro_driver_license_plate, "field 'textLicensePlate'", TextView.class);
    // viewStatus and iconStatusInfo are plain Views, so only their presence is checked, not their
    // type.
    target.viewStatus = Utils.findRequiredView(source, R.id.activity_quanetro_view_status, "field 'viewStatus'");
    target.iconStatusInfo = Utils.findRequiredView(source, R.id.activity_quanetro_text_material_icon_status, "field 'iconStatusInfo'");
  }

  @Override
  public void unbind() {
    ExtendedQuanetroActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textStatus = null;
    target.imageDriver = null;
    target.textCompany = null;
    target.textName = null;
    target.textVehicle = null;
    target.textLicensePlate = null;
    target.viewStatus = null;
    target.iconStatusInfo = null;
  }
}
