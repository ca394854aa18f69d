/*
 * Binds a single PIN item whose root is a ViewSwitcher holding an image view and a text view. The
 * inflate overloads inflate the layout and pass the root to bind, which finds the two children by
 * ID. The switcher field is the root itself, so getRoot and pinItemSwitcher return the same
 * object.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fenvevo.designlib.circuitui.R;

public final class SumupPinItemBinding implements ViewBinding {
  @NonNull
  private final ViewSwitcher rootView;

  @NonNull
  public final ImageView pinImageView;

  /**
   * Same instance as rootView; bind fills both from the root it was given.
   */
  @NonNull
  public final ViewSwitcher pinItemSwitcher;

  @NonNull
  public final MaterialTextView pinTextView;

  private SumupPinItemBinding(@NonNull ViewSwitcher rootView, @NonNull ImageView pinImageView,
      @NonNull ViewSwitcher pinItemSwitcher, @NonNull MaterialTextView pinTextView) {
    this.rootView = rootView;
    this.pinImageView = pinImageView;
    this.pinItemSwitcher = pinItemSwitcher;
    this.pinTextView = pinTextView;
  }

  @Override
  @NonNull
  public ViewSwitcher getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupPinItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate with no parent for LayoutParams; the caller adds the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupPinItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflating so bind receives the ViewSwitcher root. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.sumup_pin_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SumupPinItemBinding bind(@NonNull View rootView) {
    int id;
    // The image view is checked first; if it is absent, the exception names it.
    missingId: {
      id = R.id.pin_image_view;
      ImageView pinImageView = ViewBindings.findChildViewById(rootView, id);
      if (pinImageView == null) {
        break missingId;
      }

      // The root view itself is the switcher.
      ViewSwitcher pinItemSwitcher = (ViewSwitcher) rootView;

      // A missing text view breaks out with its own ID, after the root has already been cast.
      id = R.id.pin_text_view;
      MaterialTextView pinTextView = ViewBindings.findChildViewById(rootView, id);
      if (pinTextView == null) {
        break missingId;
      }

      return new SumupPinItemBinding((ViewSwitcher) rootView, pinImageView, pinItemSwitcher,
          pinTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
