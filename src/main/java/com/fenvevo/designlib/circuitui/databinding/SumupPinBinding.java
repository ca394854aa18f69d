/*
 * Binds the PIN layout, a ConstraintLayout root holding a LinearLayout container and a
 * TextInputEditText. The inflate overloads inflate the layout and pass its root to bind. bind
 * finds both children by ID, checks the container first, and builds the binding only when both
 * exist.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.fenvevo.designlib.circuitui.R;

public final class SumupPinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout pinContainer;

  @NonNull
  public final TextInputEditText pinInvisibleEditText;

  private SumupPinBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout pinContainer,
      @NonNull TextInputEditText pinInvisibleEditText) {
    this.rootView = rootView;
    this.pinContainer = pinContainer;
    this.pinInvisibleEditText = pinInvisibleEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only; adding by hand afterwards keeps the returned root the PIN
    // ConstraintLayout. If attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.sumup_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SumupPinBinding bind(@NonNull View rootView) {
    int id;
    // If the container is missing, the edit text is never searched. The exception then names the
    // container, since id still holds its ID.
    missingId: {
      id = R.id.pin_container;
      LinearLayout pinContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinContainer == null) {
        break missingId;
      }

      id = R.id.pin_invisible_edit_text;
      TextInputEditText pinInvisibleEditText = ViewBindings.findChildViewById(rootView, id);
      if (pinInvisibleEditText == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; any other type throws ClassCastException.
      return new SumupPinBinding((ConstraintLayout) rootView, pinContainer, pinInvisibleEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
