/*
 * Binds PermitUpdateFragment's twelve view fields to views in an inflated layout and clears them
 * again. The constructor looks up each id under the given root and assigns it straight to the
 * fragment's package-private fields, so binding must finish before code reads them. unbind sets
 * all twelve fields to null and works only once.
 */
package com.cyridor.driver.app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.cyridor.dispatch.R;

public class PermitUpdateFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so it also serves as the still-bound flag.
   */
  private PermitUpdateFragment target;

  public PermitUpdateFragment_ViewBinding(PermitUpdateFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type throws, and the error message uses the field name
    // passed here.
    target.fileProgressBar = Utils.findRequiredViewAsType(source, R.id.fragment_permit_update_progress_bar_file, "field 'fileProgressBar'", ProgressBar.class);
    target.fileView = Utils.findRequiredView(source, R.id.fragment_permit_update_view_file, "field 'fileView'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_update_image_view_file, "field 'imageView'", ImageView.class);
    target.fileInfoView = Utils.findRequiredView(source, R.id.fragment_permit_update_view_file_info, "field 'fileInfoView'");
    target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_update_text_view_file_name, "field 'fileNameTextView'", TextView.class);
    target.setExpiryDateCardView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_update_card_view_set_expiry_date, "field 'setExpiryDateCardView'", CardView.class);
    target.expiryDateTitleTextView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_update_text_view_expiry_date_title, "field 'expiryDateTitleTextView'", TextView.class);
    target.expiryDateTextView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_update_text_view_expiry_date, "field 'expiryDateTextView'", TextView.class);
    target.uploadFileCardView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_update_card_view_upload_file, "field 'uploadFileCardView'", CardView.class);
    target.uploadButton = Utils.findRequiredViewAsType(source, R.id.fragment_permit_update_button_upload, "field 'uploadButton'", Button.class);
    target.updatedDateView = Utils.findRequiredView(source, R.id.fragment_permit_update_view_updated_date, "field 'updatedDateView'");
    target.updatedDateTextView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_update_text_view_updated_date, "field 'updatedDateTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PermitUpdateFragment target = this.target;
    // A second call fails at once instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before the fields are cleared.
    this.target = null;

    target.fileProgressBar = null;
    target.fileView = null;
    target.imageView = null;
    target.fileInfoView = null;
    target.fileNameTextView = null;
    target.setExpiryDateCardView = null;
    target.expiryDateTitleTextView = null;
    target.expiryDateTextView = null;
    target.uploadFileCardView = null;
    target.uploadButton = null;
    target.updatedDateView = null;
    target.updatedDateTextView = null;
  }
}
