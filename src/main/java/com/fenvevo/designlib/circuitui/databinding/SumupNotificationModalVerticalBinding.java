/*
 * Connects the vertical notification modal layout to code by exposing its root LinearLayout and
 * six required children as final fields. inflate builds the tree from
 * R.layout.sumup_notification_modal_vertical and hands it to bind. bind may also be called on a
 * root that exists already, such as a view already placed in a hierarchy. bind searches for each
 * child in turn and either builds the instance or throws an exception carrying the resource name
 * of the first id it could not find.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpButton;

/**
 * Nothing is cached beyond the view references, so reading a field is a plain field access with no
 * lookup.
 */
public final class SumupNotificationModalVerticalBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout notificationModalButtonsHolder;

  public final TextView notificationModalDescription;

  public final ImageView notificationModalImage;

  public final TextView notificationModalTitle;

  public final SumUpButton sumupNotificationModalNegativeButton;

  public final SumUpButton sumupNotificationModalPositiveButton;

  private SumupNotificationModalVerticalBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout notificationModalButtonsHolder,
      @NonNull TextView notificationModalDescription, @NonNull ImageView notificationModalImage,
      @NonNull TextView notificationModalTitle,
      @NonNull SumUpButton sumupNotificationModalNegativeButton,
      @NonNull SumUpButton sumupNotificationModalPositiveButton) {
    this.rootView = rootView;
    this.notificationModalButtonsHolder = notificationModalButtonsHolder;
    this.notificationModalDescription = notificationModalDescription;
    this.notificationModalImage = notificationModalImage;
    this.notificationModalTitle = notificationModalTitle;
    this.sumupNotificationModalNegativeButton = sumupNotificationModalNegativeButton;
    this.sumupNotificationModalPositiveButton = sumupNotificationModalPositiveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupNotificationModalVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the returned root is detached and has no
    // LayoutParams taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupNotificationModalVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the returned View is always the layout
    // root that bind expects.
    View root = inflater.inflate(R.layout.sumup_notification_modal_vertical, parent, false);
    // Attaching requires a non-null parent; when parent is null, the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so an exception from bind leaves the root already added to
    // parent.
    return bind(root);
  }

  /**
   * The six lookups run in a fixed order. For a root containing none of the ids, the exception
   * names notification_modal_buttons_holder, because it is tried first.
   */
  @NonNull
  public static SumupNotificationModalVerticalBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the id of the first missing view.
    int id;
    // Each lookup overwrites id before it is tried, so id only matters on the error path below.
    missingId: {
      id = R.id.notification_modal_buttons_holder;
      LinearLayout notificationModalButtonsHolder = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (notificationModalButtonsHolder == null) {
        break missingId;
      }

      id = R.id.notification_modal_description;
      TextView notificationModalDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationModalDescription == null) {
        break missingId;
      }

      id = R.id.notification_modal_image;
      ImageView notificationModalImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (notificationModalImage == null) {
        break missingId;
      }

      id = R.id.notification_modal_title;
      TextView notificationModalTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationModalTitle == null) {
        break missingId;
      }

      id = R.id.sumup_notification_modal_negative_button;
      SumUpButton sumupNotificationModalNegativeButton = (SumUpButton) ViewBindings.findChildViewById(rootView, id);
      if (sumupNotificationModalNegativeButton == null) {
        break missingId;
      }

      id = R.id.sumup_notification_modal_positive_button;
      SumUpButton sumupNotificationModalPositiveButton = (SumUpButton) ViewBindings.findChildViewById(rootView, id);
      if (sumupNotificationModalPositiveButton == null) {
        break missingId;
      }

      // All six views are non-null at this point, matching the @NonNull constructor parameters.
      return new SumupNotificationModalVerticalBinding((LinearLayout) rootView,
          notificationModalButtonsHolder, notificationModalDescription, notificationModalImage,
          notificationModalTitle, sumupNotificationModalNegativeButton,
          sumupNotificationModalPositiveButton);
    }
    // The root's getResources() is used, so the name resolves against the resources of the context
    // the view was created with.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
