/*
 * Connects JobControlsHelper's button fields to views under a root view. The constructor looks up
 * each button by id and casts it, failing if a view is missing or of the wrong type. unbind clears
 * the fields again; a second unbind throws because the first one drops the target reference.
 */
package com.cyridor.driver.app.job;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class JobControlsHelper_ViewBinding implements Unbinder {
  private JobControlsHelper target;

  public JobControlsHelper_ViewBinding(JobControlsHelper target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when the view is missing or of the wrong
    // type.
    target.calloutButton = Utils.findRequiredViewAsType(source, R.id.callout_button, "field 'calloutButton'", Button.class);
    target.waitButton = Utils.findRequiredViewAsType(source, R.id.wait_button, "field 'waitButton'", Button.class);
    target.pobButton = Utils.findRequiredViewAsType(source, R.id.pob_button, "field 'pobButton'", Button.class);
    target.pobSplitButton = Utils.findRequiredViewAsType(source, R.id.pob_split_button, "field 'pobSplitButton'", Button.class);
    target.clearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'clearButton'", Button.class);
    target.deliveredButton = Utils.findRequiredViewAsType(source, R.id.delivered_button, "field 'deliveredButton'", Button.class);
    target.cancelJobButton = Utils.findRequiredViewAsType(source, R.id.canceljob_button, "field 'cancelJobButton'", Button.class);
    target.rejectJobButton = Utils.findRequiredViewAsType(source, R.id.rejectjob_button, "field 'rejectJobButton'", Button.class);
  }

  @Override
  public void unbind() {
    JobControlsHelper target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the helper's buttons are null, so calling refresh on it would throw a
    // NullPointerException.
    target.calloutButton = null;
    target.waitButton = null;
    target.pobButton = null;
    target.pobSplitButton = null;
    target.clearButton = null;
    target.deliveredButton = null;
    target.cancelJobButton = null;
    target.rejectJobButton = null;
  }
}
