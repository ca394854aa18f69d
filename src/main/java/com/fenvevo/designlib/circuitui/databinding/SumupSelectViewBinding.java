/*
 * Wraps the text view that makes up the entire select view layout and hands it to callers as a
 * typed root. inflate builds the view and adds it to a parent only when asked. bind wraps a view
 * that was inflated elsewhere.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvevo.designlib.circuitui.R;

public final class SumupSelectViewBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  private SumupSelectViewBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupSelectViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is built without layout parameters taken from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupSelectViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the new text view, which bind needs, since it
    // would fail to cast a parent layout.
    View root = inflater.inflate(R.layout.sumup_select_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SumupSelectViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view of any type other than AppCompatTextView fails this cast with ClassCastException.
    return new SumupSelectViewBinding((AppCompatTextView) rootView);
  }
}
