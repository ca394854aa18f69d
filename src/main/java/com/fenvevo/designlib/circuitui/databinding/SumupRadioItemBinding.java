/*
 * Binds a layout whose root is a SumUpRadioButtonItem. bind does no ID lookup: it casts the root
 * and stores it in both rootView and radioButtonsViewGroup. The two fields therefore always refer
 * to the same object.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpRadioButtonItem;

public final class SumupRadioItemBinding implements ViewBinding {
  @NonNull
  private final SumUpRadioButtonItem rootView;

  @NonNull
  public final SumUpRadioButtonItem radioButtonsViewGroup;

  private SumupRadioItemBinding(@NonNull SumUpRadioButtonItem rootView,
      @NonNull SumUpRadioButtonItem radioButtonsViewGroup) {
    this.rootView = rootView;
    this.radioButtonsViewGroup = radioButtonsViewGroup;
  }

  @Override
  @NonNull
  public SumUpRadioButtonItem getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupRadioItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: there is no parent for LayoutParams, and the caller adds the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupRadioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflating so bind receives the item view. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.sumup_radio_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SumupRadioItemBinding bind(@NonNull View rootView) {
    // Without this check a null rootView would pass the cast below and yield a binding holding
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a SumUpRadioButtonItem.
    SumUpRadioButtonItem radioButtonsViewGroup = (SumUpRadioButtonItem) rootView;

    return new SumupRadioItemBinding((SumUpRadioButtonItem) rootView, radioButtonsViewGroup);
  }
}
