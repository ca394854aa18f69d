/*
 * Connects each bound field of PermitFragment to its view in the inflated layout, and clears them
 * again on unbind. The constructor looks up every view by ID. The required lookups throw an
 * exception naming the field when a view is missing or of the wrong type, so the layout and the
 * field list must stay in step. unbind drops the fragment reference first, so a second call throws
 * instead of clearing twice.
 */
package com.cyridor.driver.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyridor.dispatch.R;
import com.cyridor.txconnect.connect.ui.fontmaterial.TextMaterial;

public class PermitFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; used to detect a repeated unbind.
     */
    private PermitFragment target;

    public PermitFragment_ViewBinding(PermitFragment target, View source) {
        this.target = target;

        // fileInfoView, noFileView, fileView, updateButton and updatedDateView are fetched as
        // plain Views; the rest are cast to their declared widget types.
        target.fileProgressBar = Utils.findRequiredViewAsType(source, R.id.fragment_permit_progress_bar_file, "field 'fileProgressBar'", ProgressBar.class);
        target.fileInfoView = Utils.findRequiredView(source, R.id.fragment_permit_view_file_info, "field 'fileInfoView'");
        target.noFileView = Utils.findRequiredView(source, R.id.fragment_permit_view_no_file, "field 'noFileView'");
        target.fileView = Utils.findRequiredView(source, R.id.fragment_permit_view_file, "field 'fileView'");
        target.imageView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_image_view_file, "field 'imageView'", ImageView.class);
        target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_text_view_file_name, "field 'fileNameTextView'", TextView.class);
        target.periodTextView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_text_view_period, "field 'periodTextView'", TextView.class);
        target.periodDateTextView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_text_view_period_date, "field 'periodDateTextView'", TextView.class);
        target.updateButton = Utils.findRequiredView(source, R.id.fragment_permit_button_update, "field 'updateButton'");
        target.updateButtonTextView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_button_update_text, "field 'updateButtonTextView'", TextView.class);
        target.attentionIconTextMaterial = Utils.findRequiredViewAsType(source, R.id.fragment_permit_text_material_attention_icon, "field 'attentionIconTextMaterial'", TextMaterial.class);
        target.updatedDateView = Utils.findRequiredView(source, R.id.fragment_permit_view_updated_date, "field 'updatedDateView'");
        target.updatedDateTextView = Utils.findRequiredViewAsType(source, R.id.fragment_permit_text_view_updated_date, "field 'updatedDateTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        PermitFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Releasing every view keeps the fragment from holding on to the layout after unbinding.
        target.fileProgressBar = null;
        target.fileInfoView = null;
        target.noFileView = null;
        target.fileView = null;
        target.imageView = null;
        target.fileNameTextView = null;
        target.periodTextView = null;
        target.periodDateTextView = null;
        target.updateButton = null;
        target.updateButtonTextView = null;
        target.attentionIconTextMaterial = null;
        target.updatedDateView = null;
        target.updatedDateTextView = null;
    }
}
