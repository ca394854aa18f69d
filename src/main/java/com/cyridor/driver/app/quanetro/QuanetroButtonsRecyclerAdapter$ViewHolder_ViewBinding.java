/*
 * Ties a ViewHolder's labelText field to the labelText view in its row and clears the field on
 * unbind. findRequiredViewAsType throws if the view is missing or has another type. unbind may run
 * only once: target is set to null first, so a second call throws IllegalStateException.
 */
package com.cyridor.driver.app.quanetro;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cyridor.dispatch.R;

public class QuanetroButtonsRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QuanetroButtonsRecyclerAdapter.ViewHolder target;

  public QuanetroButtonsRecyclerAdapter$ViewHolder_ViewBinding(QuanetroButtonsRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.labelText = Utils.findRequiredViewAsType(source, R.id.labelText, "field 'labelText'", TextView.class);
  }

  @Override
  public void unbind() {
    QuanetroButtonsRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelText = null;
  }
}
