/*
 * Exposes the views of the vertical destructive notification modal layout as final fields: a
 * LinearLayout root with text, an image and a holder containing two buttons. Construction goes
 * only through bind. Callers reach it directly or through the two inflate overloads, which first
 * build the tree from R.layout.sumup_notification_modal_vertical_destructive. bind resolves each
 * required id once, in a fixed order, and aborts with an exception naming the first one absent, so
 * callers never see null fields.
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
 * Every field is final and assigned once in the constructor, so a built binding never changes.
 */
public final class SumupNotificationModalVerticalDestructiveBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout notificationModalButtonsHolder;

  public final TextView notificationModalDescription;

  public final ImageView notificationModalImage;

  public final TextView notificationModalTitle;

  public final SumUpButton sumupNotificationModalNegativeButton;

  public final SumUpButton sumupNotificationModalPositiveButton;

  private SumupNotificationModalVerticalDestructiveBinding(@NonNull LinearLayout rootView,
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
  public static SumupNotificationModalVerticalDestructiveBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Nothing is attached here, so the caller must place getRoot() into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupNotificationModalVerticalDestructiveBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false but a real parent still lets the parent produce the root's
    // LayoutParams, which a null parent would not.
    View root = inflater.inflate(R.layout.sumup_notification_modal_vertical_destructive, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null, since it is used without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A view at a button id that is not a SumUpButton fails its cast with ClassCastException instead
   * of the missing-view exception.
   */
  @NonNull
  public static SumupNotificationModalVerticalDestructiveBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the id of the first missing view.
    int id;
    // The block ends either at the return at its end or at a break, so the code after it runs only
    // when a lookup fails.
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

      // Reached only when all six lookups returned non-null. The root is cast here, so a root that
      // is not a LinearLayout fails with ClassCastException at this point.
      return new SumupNotificationModalVerticalDestructiveBinding((LinearLayout) rootView,
          notificationModalButtonsHolder, notificationModalDescription, notificationModalImage,
          notificationModalTitle, sumupNotificationModalNegativeButton,
          sumupNotificationModalPositiveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // concat appends the resource name, giving the fixed prefix followed by the package, id type
    // and entry name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
