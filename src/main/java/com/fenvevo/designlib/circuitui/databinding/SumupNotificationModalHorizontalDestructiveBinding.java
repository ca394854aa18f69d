/*
 * Binds the horizontal destructive notification modal layout to typed final fields: a LinearLayout
 * root with text, an image, a buttons holder and two buttons. inflate creates the view tree from
 * its layout resource and passes the root to bind, and bind can also wrap a tree inflated
 * elsewhere. bind performs six id lookups in sequence. It either constructs the binding with all
 * of them or throws, naming the first id that was not found.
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
 * The root and all six child fields are fixed at construction, so a binding stays tied to one view
 * tree; call bind again to target another tree.
 */
public final class SumupNotificationModalHorizontalDestructiveBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout notificationModalButtonsHolder;

  public final TextView notificationModalDescription;

  public final ImageView notificationModalImage;

  public final TextView notificationModalTitle;

  public final SumUpButton sumupNotificationModalNegativeButton;

  public final SumUpButton sumupNotificationModalPositiveButton;

  private SumupNotificationModalHorizontalDestructiveBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout notificationModalButtonsHolder,
      @NonNull TextView notificationModalDescription,
      @NonNull ImageView notificationModalImage,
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
  public static SumupNotificationModalHorizontalDestructiveBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupNotificationModalHorizontalDestructiveBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams for the root. Passing false
    // keeps the return value the layout root, not the parent.
    View root = inflater.inflate(R.layout.sumup_notification_modal_horizontal_destructive, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose subtree contains the six ids. The cast to LinearLayout
   * happens only after every lookup succeeds, so a wrong root type with all children present
   * surfaces as ClassCastException at construction.
   */
  @NonNull
  public static SumupNotificationModalHorizontalDestructiveBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the id of the first missing view.
    int id;
    // The labeled block lets any failed lookup skip straight to the throw below, without nesting
    // six if statements.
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

      // Each button is found by its own id, so swapping the two ids in the layout would swap which
      // field is negative and which is positive without any error here.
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

      return new SumupNotificationModalHorizontalDestructiveBinding((LinearLayout) rootView,
          notificationModalButtonsHolder, notificationModalDescription, notificationModalImage,
          notificationModalTitle, sumupNotificationModalNegativeButton,
          sumupNotificationModalPositiveButton);
    }
    // Reached only through a break, when id names the first null lookup. For example, it is
    // notification_modal_image when the description was found but the image was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
