/*
 * Wraps the notification banner layout so callers reach its text, image, dismiss icon,
 * call-to-action button and containers through final fields instead of repeated id lookups.
 * Callers get an instance from inflate, which builds the tree from
 * R.layout.sumup_notification_banner and then calls bind, or from bind directly on a view that
 * already holds that layout. bind resolves every required child once and throws with the name of
 * the first missing id. Otherwise it hands the views to the private constructor, and the object
 * holds only those references.
 */
package com.fenvevo.designlib.circuitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.components.SumUpButton;

/**
 * Instances exist only through bind because the constructor is private, so every field has been
 * checked non-null before the object is built.
 */
public final class SumupNotificationBannerBinding implements ViewBinding {
  /**
   * getRoot returns this root card. It is the same object as notificationBannerMaterialCard,
   * because bind casts the root rather than searching for a child.
   */
  private final MaterialCardView rootView;

  public final Barrier imagesBarrier;

  public final ConstraintLayout materialCardViewLayout;

  public final TextView notificationBannerBody;

  public final SumUpButton notificationBannerCtaButton;

  public final ImageView notificationBannerDismiss;

  public final FrameLayout notificationBannerFrameLayout;

  public final ImageView notificationBannerImage;

  public final MaterialCardView notificationBannerMaterialCard;

  public final TextView notificationBannerTitle;

  private SumupNotificationBannerBinding(@NonNull MaterialCardView rootView,
      @NonNull Barrier imagesBarrier, @NonNull ConstraintLayout materialCardViewLayout,
      @NonNull TextView notificationBannerBody, @NonNull SumUpButton notificationBannerCtaButton,
      @NonNull ImageView notificationBannerDismiss,
      @NonNull FrameLayout notificationBannerFrameLayout,
      @NonNull ImageView notificationBannerImage,
      @NonNull MaterialCardView notificationBannerMaterialCard,
      @NonNull TextView notificationBannerTitle) {
    this.rootView = rootView;
    this.imagesBarrier = imagesBarrier;
    this.materialCardViewLayout = materialCardViewLayout;
    this.notificationBannerBody = notificationBannerBody;
    this.notificationBannerCtaButton = notificationBannerCtaButton;
    this.notificationBannerDismiss = notificationBannerDismiss;
    this.notificationBannerFrameLayout = notificationBannerFrameLayout;
    this.notificationBannerImage = notificationBannerImage;
    this.notificationBannerMaterialCard = notificationBannerMaterialCard;
    this.notificationBannerTitle = notificationBannerTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SumupNotificationBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to derive LayoutParams from, so the root's layout
    // attributes in the XML are not applied. Use the three-argument form with a parent when they
    // matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SumupNotificationBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root rather than the parent. A non-null
    // parent still supplies LayoutParams for the root, and attaching happens on the next lines.
    View root = inflater.inflate(R.layout.sumup_notification_banner, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it without a check.
    // The view is added before bind runs, so if bind throws, the root is already in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Required children are looked up by id in a fixed order, and each result is cast to the
   * declared class. A view with a matching id but another class raises ClassCastException rather
   * than the missing-view exception.
   */
  @NonNull
  public static SumupNotificationBannerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to report the id of the first missing view.
    int id;
    // id always holds the last id tried, so after a break it names the view that came back null.
    missingId: {
      id = R.id.images_barrier;
      Barrier imagesBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (imagesBarrier == null) {
        break missingId;
      }

      id = R.id.materialCardViewLayout;
      ConstraintLayout materialCardViewLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (materialCardViewLayout == null) {
        break missingId;
      }

      id = R.id.notification_banner_body;
      TextView notificationBannerBody = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerBody == null) {
        break missingId;
      }

      id = R.id.notification_banner_cta_button;
      SumUpButton notificationBannerCtaButton = (SumUpButton) ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerCtaButton == null) {
        break missingId;
      }

      id = R.id.notification_banner_dismiss;
      ImageView notificationBannerDismiss = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerDismiss == null) {
        break missingId;
      }

      id = R.id.notification_banner_frame_layout;
      FrameLayout notificationBannerFrameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerFrameLayout == null) {
        break missingId;
      }

      id = R.id.notification_banner_image;
      ImageView notificationBannerImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerImage == null) {
        break missingId;
      }

      // The card is the root itself, so no lookup is made and it can never be reported missing. A
      // root that is not a MaterialCardView fails this cast with ClassCastException, and only once
      // the seven lookups above have succeeded.
      MaterialCardView notificationBannerMaterialCard = (MaterialCardView) rootView;

      id = R.id.notification_banner_title;
      TextView notificationBannerTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationBannerTitle == null) {
        break missingId;
      }

      return new SumupNotificationBannerBinding((MaterialCardView) rootView, imagesBarrier,
          materialCardViewLayout, notificationBannerBody, notificationBannerCtaButton,
          notificationBannerDismiss, notificationBannerFrameLayout, notificationBannerImage,
          notificationBannerMaterialCard, notificationBannerTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name. For example, the
    // name ends in id/notification_banner_title when the title lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is thrown, never returned as null, so inflate and bind never hand back a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
