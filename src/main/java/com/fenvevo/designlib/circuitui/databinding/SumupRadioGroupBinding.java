/*
 * Binds a radio group layout inflated directly into a given parent. inflate adds the layout's
 * views to parent and binds parent, so getRoot returns the caller's parent. bind then finds the
 * RadioGroup by ID below that parent.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.R;

public final class SumupRadioGroupBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RadioGroup radioButtonsViewGroup;

  private SumupRadioGroupBinding(@NonNull View rootView,
      @NonNull RadioGroup radioButtonsViewGroup) {
    this.rootView = rootView;
    this.radioButtonsViewGroup = radioButtonsViewGroup;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupRadioGroupBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent throws before inflating, since the views need a parent to be added to.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.sumup_radio_group, parent);
    return bind(parent);
  }

  @NonNull
  public static SumupRadioGroupBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, the only failure is a missing RadioGroup, reported by its resource name.
    missingId: {
      id = R.id.radio_buttons_view_group;
      RadioGroup radioButtonsViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonsViewGroup == null) {
        break missingId;
      }

      return new SumupRadioGroupBinding(rootView, radioButtonsViewGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
