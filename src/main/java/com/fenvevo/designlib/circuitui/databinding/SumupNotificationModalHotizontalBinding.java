/*
 * Gives typed access to the horizontal notification modal: a LinearLayout root whose subtree holds
 * the text, image, buttons holder and two buttons. The static inflate methods create the tree from
 * R.layout.sumup_notification_modal_hotizontal and route it through bind, the single place where
 * ids are resolved and checked. On success bind passes every view it found to the private
 * constructor. On the first missing id it throws, so no instance with null fields can be built.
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
 * Holds references only; the views stay part of whatever hierarchy the root is attached to.
 */
public final class SumupNotificationModalHotizontalBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to LinearLayout.
   */
  private final LinearLayout rootView;

  /**
   * LinearLayout holding the buttons.
   */
  public final LinearLayout notificationModalButtonsHolder;

  /**
   * Description (subtitle) component of the notification modal component.
   */
  public final TextView notificationModalDescription;

  /**
   * Image of the notification modal component.
   */
  public final ImageView notificationModalImage;

  /**
   * Title (headline) component of the notification modal component.
   */
  public final TextView notificationModalTitle;

  /**
   * Negative button of the notification modal component.
   */
  public final SumUpButton sumupNotificationModalNegativeButton;

  /**
   * Positive button of the notification modal component.
   */
  public final SumUpButton sumupNotificationModalPositiveButton;

  private SumupNotificationModalHotizontalBinding(@NonNull LinearLayout rootView,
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
  public static SumupNotificationModalHotizontalBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, the only combination the three-argument
    // method accepts without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupNotificationModalHotizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent is used here only for the root's LayoutParams. Attaching is left to
    // addView so that this call returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.sumup_notification_modal_hotizontal, parent, false);
    if (attachToParent) {
      // addView without an index places the root after the parent's existing children; a null
      // parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are checked in the order buttons holder, description, image, title, negative button,
   * positive button. When several are missing, only the first in this order is reported.
   */
  @NonNull
  public static SumupNotificationModalHotizontalBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the id of the first missing view.
    int id;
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

      // The root cast is the last step, so a root that is not a LinearLayout is detected only
      // after all six children are found.
      return new SumupNotificationModalHotizontalBinding((LinearLayout) rootView,
          notificationModalButtonsHolder, notificationModalDescription, notificationModalImage,
          notificationModalTitle, sumupNotificationModalNegativeButton,
          sumupNotificationModalPositiveButton);
    }
    // The message text comes from resources. For example, a missing positive button yields a name
    // ending in id/sumup_notification_modal_positive_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
